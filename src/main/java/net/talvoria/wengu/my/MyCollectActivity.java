/*
 * Hosts two tabs, one showing a MyCollectFragment and one a MyShareFragment, both created with
 * type 0. onCreate applies the theme, builds the TabHost with each tab tagged by its own label
 * string, and onTabChanged maps that tag back to a fragment and its container for showToFront.
 * showToFront swaps the visible fragment, tagging each by its hashCode, and currentFragment
 * remembers which one is showing.
 */
package net.talvoria.wengu.my;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.TabHostUtil;
import net.talvoria.wengu.tools.util.Util;

public class MyCollectActivity  extends FragmentActivity implements TabHost.OnTabChangeListener{

    private Activity mActivity;
    private String collect;
    private String share;
    private Fragment currentFragment;
    private MyCollectFragment collectFragment;
    private MyShareFragment shareFragment;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the views created afterwards pick it up.
		ThemeUtils.setTheme(this);
		super.onCreate(savedInstanceState);
		mActivity = this;
		Util.setActionBar(mActivity, mActivity.getResources().getString(R.string.my_fragment_action_share_text));
		setContentView(R.layout.my_collect_layout);
		if (collectFragment == null)
			collectFragment = MyCollectFragment.newInstance(0);
		if (shareFragment == null)
			shareFragment = MyShareFragment.newInstance(0);
		collect = this.getResources().getString(R.string.my_collect_activity_collect_text);
		share = this.getResources().getString(R.string.my_collect_activity_share_text);
		TabHost tabHost  = (TabHost)findViewById(R.id.tabhost);
        if (tabHost != null) {
            tabHost.setup();
            tabHost.getTabWidget().setDividerDrawable(null);
            tabHost.getTabWidget().setStripEnabled(false);
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
        }
        // The listener is set before the tabs are added, so adding the first tab, which becomes
        // current, already fires onTabChanged and shows the collect fragment.
        tabHost.setOnTabChangedListener(this);
        // The spec tag is the label string itself; onTabChanged compares against these same
        // collect and share strings.
        tabHost.addTab(tabHost.newTabSpec(collect).setIndicator(TabHostUtil.prepareTabView(collect,mActivity)).setContent(R.id.fragment_collect_layout));
        tabHost.addTab(tabHost.newTabSpec(share).setIndicator(TabHostUtil.prepareTabView(share,mActivity)).setContent(R.id.fragment_share_layout));
		
	}
	
	/**
	 * Show the specified panel to the screen.
	 */
	public void showToFront(Fragment fragment,int layoutcontent) {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// On the first call nothing is shown yet, so the container simply receives the
			// fragment under its hashCode tag.
			if (currentFragment == null) {
				ft.replace(layoutcontent, fragment, String.valueOf(fragment.hashCode()));
			}
			else {
				// A fragment already added under its tag is only shown again and the current one
				// hidden. Each fragment has its own container id, so the replace in the other
				// branch does not remove the other tab's fragment.
				if (getSupportFragmentManager().findFragmentByTag(String.valueOf(fragment.hashCode())) != null) {
					ft.hide(currentFragment);
					ft.show(fragment);
				}
				else {
					ft.replace(layoutcontent, fragment, String.valueOf(fragment.hashCode()));
					ft.hide(currentFragment);
					ft.show(fragment);
				}
			}
			// Updated before commit, so the next call hides this fragment.
			currentFragment = fragment;
			// Commits even after the state has been saved; this change may then be lost if the
			// activity is restored.
			ft.commitAllowingStateLoss();
			// Rebuilds the options menu for the newly shown fragment.
			invalidateOptionsMenu();
		}
		catch (Exception e) {
			// Any failure while switching closes the activity.
			finish();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals(collect)) {
			this.showToFront(collectFragment, R.id.fragment_collect_layout);
		}
		else if (tabId.equals(share)) {
			showToFront(shareFragment, R.id.fragment_share_layout);
		}
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen, and false is returned for every item, home included.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	
}
