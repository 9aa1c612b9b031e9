/*
 * Hosts a two-tab screen whose tabs show the same list fragment in two modes, questions and
 * reviews. Each tab swaps its fragment into its own container through showToFront, which hides the
 * previous fragment instead of destroying it. The fragment can clear isfrompush before finishing
 * the activity, which controls whether onDestroy opens MainTabActivity.
 */
package net.talvoria.wengu.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.TabHostUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.activity.MainTabActivity;

/**
 * 我的问题主页
 */
public class MyQuestionActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	private WenguApp app;
	private MyQuestionActivity mActivity;
	private Fragment currentFragment;
	private MyQuestionFragment questionFragment;
	private MyQuestionFragment reviewFragment;
	private String question;
	private String review;
	/**
	 * Read from the launching intent; when 1, finishing this screen reopens MainTabActivity.
	 */
	int isfrompush=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// picks it up.
		ThemeUtils.setTheme(this);
		super.onCreate(savedInstanceState);
		mActivity=this;
		setContentView(R.layout.my_question_layout);
		app=(WenguApp) mActivity.getApplication();
		Util.setActionBar(mActivity,mActivity.getResources().getString(R.string.my_question_activity_actionbar_title));
		question=mActivity.getResources().getString(R.string.my_question_activity_question_text);
		review=mActivity.getResources().getString(R.string.my_question_activity_review_text);
		// Defaults to 0 when the extra is absent, so the main screen is only relaunched for
		// intents that set it to 1.
		isfrompush=getIntent().getIntExtra("isfrompush", 0);

		if(questionFragment==null){
			questionFragment=MyQuestionFragment.newInstance(MyQuestionFragment.QUESTION);
		}
		if(reviewFragment==null){
			reviewFragment=MyQuestionFragment.newInstance(MyQuestionFragment.REVIEW);
		}

		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		if (tabHost != null) {
			tabHost.setup();
			tabHost.getTabWidget().setDividerDrawable(null);
			tabHost.getTabWidget().setStripEnabled(false);
		}
		// The listener is registered before any tab is added; adding the first tab selects it, so
		// this lets onTabChanged show the question fragment at startup.
		tabHost.setOnTabChangedListener(this);
		// Tab tags are the localized label strings, and onTabChanged matches against these same
		// strings.
		tabHost.addTab(tabHost.newTabSpec(question)
				.setIndicator(TabHostUtil.prepareTabView(question,mActivity))
				.setContent(R.id.fragment_question_layout));
		tabHost.addTab(tabHost.newTabSpec(review)
				.setIndicator(TabHostUtil.prepareTabView(review,mActivity))
				.setContent(R.id.fragment_review_layout));
	}

	/**
	 * Fragments are tagged by their hashCode, so a fragment already in the manager is just shown
	 * and the current one hidden. Each tab has its own container id, so a replace in one container
	 * leaves the other tab's fragment in place.
	 */
	public void showToFront(Fragment fragment, int  containerViewId ){
		try{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			FragmentManager fragmentManager=getSupportFragmentManager();
			if ( currentFragment == null ) {
				ft.replace(containerViewId, fragment,String.valueOf(fragment.hashCode()));
			} else {
				if ( fragmentManager.findFragmentByTag(String.valueOf(fragment.hashCode())) != null ) {
					ft.hide(currentFragment);
					ft.show(fragment);
				} else {
					ft.replace(containerViewId, fragment,String.valueOf(fragment.hashCode()));
					ft.hide(currentFragment);
					ft.show(fragment);
				}
			}
			currentFragment = fragment;
			ft.commitAllowingStateLoss();
			invalidateOptionsMenu();
		}catch (Exception e){
			// Any failure while building the transaction closes the screen.
			finish();
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(mActivity);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}

	@Override
	public void onTabChanged(String tag) {
		if(tag.equals(question)){
			showToFront(questionFragment, R.id.fragment_question_layout);
		}else if(tag.equals(review)){
			showToFront(reviewFragment, R.id.fragment_review_layout);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default :
			break;
		}
		// Returns false even after handling home.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing excludes destruction for configuration changes, so only a real exit of a
		// push-opened screen starts MainTabActivity.
		if(isfrompush==1&&isFinishing()){
			Intent intent=new Intent(MyQuestionActivity.this,MainTabActivity.class);
			startActivity(intent);
		}
	};
}
