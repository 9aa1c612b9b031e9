/*
 * Shows the about screen: onCreate sets the action bar title from a string resource and then the
 * layout, and onResume and onPause report the "AboutActivity" page start and end to MobclickAgent.
 */
package net.talvoria.wengu.my;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.tools.util.Util;

/**
 * 关于我们
 */
public class AboutActivity extends BasicActivity{

	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Util.setActionBar(mActivity, mActivity.getResources().getString(R.string.about_activity_actionbar_title_text));
		setContentView(R.layout.about_activity_layout);
	}


	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// The page name must match the one passed to onPageStart in onResume so the two calls pair
		// up.
		MobclickAgent.onPageEnd("AboutActivity");
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("AboutActivity");
		super.onResume();
	}

}
