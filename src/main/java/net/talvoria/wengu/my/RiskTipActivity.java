/*
 * Shows a static risk notice screen: it sets the action bar title from a string resource, then
 * inflates a layout, with no other logic or state.
 */
package net.talvoria.wengu.my;

import android.app.Activity;
import android.os.Bundle;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.tools.util.Util;

public class RiskTipActivity extends BasicActivity {
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		Util.setActionBar(mActivity,getResources().getString(R.string.about_dialog_risk_tip_text));
		setContentView(R.layout.risk_activity_layout);
	}
}
