/*
 * Hosts four question tabs in a TabHost and shows a QuestionInfoFragment in the container of
 * whichever tab is selected. onCreate reads the starting tab and the pid, pname and scode extras
 * from the intent, builds the tabs, then selects the requested one. Each tab change goes through
 * onTabChanged, which records a 1-based position and hands a new fragment to showToFront.
 * showToFront packs the shared extras and that position into the fragment's arguments, swaps it in
 * and remembers it as currentFragment. A stock code returned to onActivityResult is passed on to
 * that current fragment.
 */
package net.talvoria.wengu.qshares.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.TabHostUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.activity.SearchStockActivity;

public class QuestionTabActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	private Activity mActivity;
	/**
	 * Fragment last passed to showToFront. While it is null, the next call does a plain replace.
	 * It is also the target of stock codes in onActivityResult.
	 */
	private QuestionInfoFragment currentFragment;
	private int currentPosition = 1;
	/**
	 * 1-based position forwarded in every fragment's arguments (1 gegu, 2 dapan, 3 bankuai, 4
	 * zhengquan); onTabChanged overwrites it.
	 */
	private int position;
	/**
	 * Localized tab titles, used both as the tab tags compared in onTabChanged and as the
	 * indicator text.
	 */
	private String gegu,dapan,bankuai,zhengquan;
	private String pid = null;
	private String pname;
	private String scode;

	public void onPause() {
		MobclickAgent.onPause(QuestionTabActivity.this);
		super.onPause();
	}

	public void onResume() {
		MobclickAgent.onResume(QuestionTabActivity.this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the layout is
		// inflated with it.
		ThemeUtils.setTheme(this);
		super.onCreate(savedInstanceState);
		mActivity = QuestionTabActivity.this;
		Util.setActionBar(mActivity, mActivity.getResources()
				.getString(R.string.qshares_question_activity_actionbar_title));
		setContentView(R.layout.question_activity_layout);
		// The same extra is read twice. currentPosition only picks the starting tab, while
		// position is the value sent to fragments and later changed by onTabChanged.
		currentPosition = getIntent().getIntExtra("position", 1);
		System.out.println("..." + currentPosition);
		dapan = mActivity.getResources().getString(
				R.string.qshares_tab_menu_dapan_title);
		gegu = mActivity.getResources().getString(
				R.string.qshares_tab_menu_gegu_title);
		bankuai = mActivity.getResources().getString(
				R.string.qshares_tab_menu_bankuai_title);
		zhengquan = mActivity.getResources().getString(
				R.string.qshares_tab_menu_zhengquan_title);
		position = getIntent().getIntExtra("position", 1);
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		pid = getIntent().getStringExtra("pid");
		pname = getIntent().getStringExtra("pname");
		scode=getIntent().getStringExtra("scode");
		if (tabHost != null) {
			tabHost.setup();
			tabHost.getTabWidget().setDividerDrawable(null);
			tabHost.getTabWidget().setStripEnabled(false);
		}
		tabHost.setOnTabChangedListener(QuestionTabActivity.this);
		// Tabs are added in the order gegu, dapan, bankuai, zhengquan, so tab index i corresponds
		// to position i + 1.
		tabHost.addTab(tabHost.newTabSpec(gegu)
				.setIndicator(TabHostUtil.prepareTabView(gegu, mActivity))
				.setContent(R.id.fragment_gegu_layout));
		tabHost.addTab(tabHost.newTabSpec(dapan)
				.setIndicator(TabHostUtil.prepareTabView(dapan, mActivity))
				.setContent(R.id.fragment_dapan_layout));
		tabHost.addTab(tabHost.newTabSpec(bankuai)
				.setIndicator(TabHostUtil.prepareTabView(bankuai, mActivity))
				.setContent(R.id.fragment_bankuai_layout));
		tabHost.addTab(tabHost.newTabSpec(zhengquan)
				.setIndicator(TabHostUtil.prepareTabView(zhengquan, mActivity))
				.setContent(R.id.fragment_zhengquan_layout));
		// Converts the 1-based extra to a tab index. For example, position 3 gives index 2, the
		// bankuai tab.
		tabHost.setCurrentTab(currentPosition - 1);
		// For position 0 the index computed above is -1, so the gegu fragment is shown here
		// explicitly.
		if (currentPosition == 0){
			this.showToFront(QuestionInfoFragment.newInstance(true), R.id.fragment_gegu_layout);
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The first call replaces the container's content. Later calls hide currentFragment and show
	 * the new one, first adding it with replace if the fragment manager holds nothing under its
	 * hashCode tag. Any exception finishes the activity.
	 */
	public void showToFront(QuestionInfoFragment fragment, int layoutid) {
		
		try {
			Bundle bundle = new Bundle();
			bundle.putString("pid", pid);
			bundle.putInt("position", position);
			bundle.putString("pname", pname);
			bundle.putString("scode", scode);
			fragment.setArguments(bundle);

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (currentFragment == null) {
				ft.replace(layoutid, fragment, String.valueOf(fragment.hashCode()));
			} else {
				if (getSupportFragmentManager().findFragmentByTag(
						String.valueOf(fragment.hashCode())) != null) {
					ft.hide(currentFragment);
					ft.show(fragment);
				} else {
					ft.replace(layoutid, fragment, String.valueOf(fragment.hashCode()));
					ft.hide(currentFragment);
					ft.show(fragment);
				}
			}
			currentFragment = fragment;
			// commitAllowingStateLoss lets the swap run even after the activity state has been
			// saved; the options menu is then rebuilt.
			ft.commitAllowingStateLoss();
			invalidateOptionsMenu();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * The home button closes the activity, and any other item opens SearchStockActivity for a
	 * result. Returning false marks the event as not consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			Intent searchIntent = new Intent(mActivity,
					SearchStockActivity.class);
			mActivity.startActivityForResult(searchIntent,
					ActivityCodeUtil.OPTIONAL_ADD_STOCK_REQUEST_CODE);
		}
		return false;
	}

	/**
	 * Only QUESTIOIN_STOCK_CODE results that carry data are used, and their "code" extra goes to
	 * the fragment currently shown. Nothing happens if no fragment has been shown yet.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityCodeUtil.QUESTIOIN_STOCK_CODE) {
			if (currentFragment != null
					&& currentFragment instanceof QuestionInfoFragment) {
				if (data != null) {
					String code = data.getStringExtra("code");
					currentFragment.setStockCode(code);
				}
			}	
		}
	}

	/**
	 * Maps a tab tag to its position and container and shows a new fragment there; only the gegu
	 * tab passes true. Any tag other than the first three falls through to zhengquan.
	 */
	@Override
	public void onTabChanged(String tag) {
		if (tag.equals(dapan)){
			position=2;
			this.showToFront(QuestionInfoFragment.newInstance(false), R.id.fragment_dapan_layout);
		}else if(tag.equals(gegu)){
			position=1;
			this.showToFront(QuestionInfoFragment.newInstance(true), R.id.fragment_gegu_layout);
		}else if(tag.equals(bankuai)){
			position=3;
			this.showToFront(QuestionInfoFragment.newInstance(false), R.id.fragment_bankuai_layout);
		}else{
			position=4;
			this.showToFront(QuestionInfoFragment.newInstance(false), R.id.fragment_zhengquan_layout);
		}
	}
}
