/*
 * Shows one adviser's profile, passed in the launching intent under "expert", above four tabs that
 * each hold a question list for that adviser. onCreate reads the model, binds the header views,
 * wires the ask button and builds the tabs. Every tab change goes through onTabChanged, which
 * picks an ask type and hands a fresh ExpertQuestionFragment to showToFront. showToFront and
 * onTabChanged share currentFragment and the four tab titles, which also serve as the tab tags.
 */
package net.talvoria.wengu.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.qshares.question.ExpertQuestionFragment;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.ImageDownloader;
import net.talvoria.wengu.tools.util.TabHostUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.customview.RoundedImageView;

public class ExpertInfoActivity extends BasicActivity implements
		TabHost.OnTabChangeListener {
	
	private Activity mActivity;
	/**
	 * The fragment last passed to showToFront, hidden when the next one is shown; null until the
	 * first tab is shown.
	 */
	private Fragment currentFragment;
	private ImageDownloader downloader;
	/**
	 * Tab titles loaded from resources; each is both the tab's label and its tag, so onTabChanged
	 * compares tags against them.
	 */
	private String dapan,gegu,bankuai,zhengquan;
	private RoundedImageView expert_iocn;
	private TextView expert_name,title,expert_user_level,expert_user_number,expert_desc,reply_num,thumbup,ask;
	private InvestmentAdviserModel model;
	private ImageView dianzan;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to Umeng analytics; it is paired with the call in onResume so the
		// session can be measured.
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		Util.setActionBar(mActivity,mActivity.getResources().getString(
				R.string.expert_actionbar_title));
		setContentView(R.layout.expert_info_activity_layout);
		downloader=new ImageDownloader(mActivity,new File(Environment
				.getExternalStorageDirectory(), CacheUtil.cacheImage));
		// The model must be read before any tab is added, because adding the first tab fires
		// onTabChanged and showToFront reads model.getId(); a null model there ends in finish()
		// through its catch.
		model=(InvestmentAdviserModel)getIntent().getSerializableExtra("expert");
		// The titles must also exist before the tabs are built, since they become the tab tags
		// that onTabChanged matches.
		dapan=mActivity.getResources().getString(
				R.string.qshares_tab_menu_dapan_title);
		gegu=mActivity.getResources().getString(
				R.string.qshares_tab_menu_gegu_title);
		bankuai=mActivity.getResources().getString(
				R.string.qshares_tab_menu_bankuai_title);
		zhengquan=mActivity.getResources().getString(
				R.string.qshares_tab_menu_zhengquan_title);
		TabHost mTabHost = (TabHost) findViewById(R.id.tabhost);
		expert_iocn=(RoundedImageView)findViewById(R.id.expert_user_icon_img);
		expert_name=(TextView)findViewById(R.id.expert_user_name);
		title=(TextView)findViewById(R.id.expert_agency_textview);
		expert_user_level=(TextView)findViewById(R.id.expert_user_level);
		expert_user_number=(TextView)findViewById(R.id.expert_user_number);
		expert_desc=(TextView)findViewById(R.id.expert_user_info_textview);
		reply_num=(TextView)findViewById(R.id.expert_user_reply_num);
		thumbup=(TextView)findViewById(R.id.expert_user_thumbup_num);
		dianzan=(ImageView)findViewById(R.id.dianzan);
		dianzan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点赞
				
			}
		});
		ask=(TextView)findViewById(R.id.expert_userinfo_ask);
		ask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//提问
				Intent intent = new Intent(ExpertInfoActivity.this, QuestionTabActivity.class);
				intent.putExtra("pid", model.getId());
				intent.putExtra("pname",model.getName());
				startActivity(intent);
			}
		});
		if (mTabHost != null) {
			mTabHost.setup();
			mTabHost.getTabWidget().setDividerDrawable(null);// 去除tab的下划线drawable
			mTabHost.getTabWidget().setStripEnabled(false);// 去除左右边框
		}
		// The listener is set before addTab, so the first addTab, which makes tab 0 current,
		// already runs onTabChanged and shows the first fragment; the later setCurrentTab(0) finds
		// tab 0 current and changes nothing.
		mTabHost.setOnTabChangedListener(this);
		mTabHost.addTab(mTabHost.newTabSpec(dapan)
				.setIndicator(TabHostUtil.prepareTabView(dapan,mActivity))
				.setContent(R.id.fragment_dapan_layout));
		mTabHost.addTab(mTabHost.newTabSpec(gegu)
				.setIndicator(TabHostUtil.prepareTabView(gegu,mActivity))
				.setContent(R.id.fragment_gegu_layout));
		mTabHost.addTab(mTabHost.newTabSpec(bankuai)
				.setIndicator(TabHostUtil.prepareTabView(bankuai,mActivity))
				.setContent(R.id.fragment_bankuai_layout));
		mTabHost.addTab(mTabHost.newTabSpec(zhengquan)
				.setIndicator(TabHostUtil.prepareTabView(zhengquan,mActivity))
				.setContent(R.id.fragment_zhengquan_layout));
		mTabHost.setCurrentTab(0);
		setData();
	}
	/**
	 * Fills the header from model; when model is null the views keep their layout defaults.
	 */
	public void setData(){
		if(model!=null){
			downloader.download(model.getPicture(), expert_iocn);
			expert_name.setText(model.getName());
			title.setText("大决策");
			expert_user_level.setText(model.getTitle());
			expert_user_number.setText("编号："+model.getCertificatenumber());
			expert_desc.setText(model.getDescription());
			// Joined with "" so setText receives text; setText with an int would read the number
			// as a string resource id.
			reply_num.setText((int) model.getAnswernum()+"");
			Util.setExpertPreis(thumbup);
		}
	}

	/**
	 * Only the action bar's home item is handled, by closing the screen; false is returned in
	 * every case, also after finish().
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}

	/**
	 * Tags each fragment with its hashCode. The first call replaces the container's content; later
	 * calls hide currentFragment and show the new one, first replacing the container's content
	 * when no fragment yet carries that tag. Any exception, such as from a null model, closes the
	 * activity.
	 */
	public void showToFront(Fragment fragment, int id, int asktype) {
		try {
			// The adviser id and ask type reach the fragment as its arguments under "expertid" and
			// "asktype".
			Bundle bundle = new Bundle();
			bundle.putString("expertid", model.getId());
			bundle.putInt("asktype", asktype);
			fragment.setArguments(bundle);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentFragment == null) {
				ft.replace(id, fragment, String.valueOf(fragment.hashCode()));
			} else {
				if (getSupportFragmentManager().findFragmentByTag(
						String.valueOf(fragment.hashCode())) != null) {
					ft.hide(currentFragment);
					ft.show(fragment);
				} else {
					ft.replace(id, fragment,
							String.valueOf(fragment.hashCode()));
					ft.hide(currentFragment);
					ft.show(fragment);
				}
			}

			currentFragment = fragment;
			// Lets the commit go through even after the activity state is saved; such a change can
			// be lost if the activity is later restored.
			ft.commitAllowingStateLoss();
			// Has the options menu rebuilt, since the shown fragment has changed.
			invalidateOptionsMenu();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onTabChanged(String tag) {
		// Maps each tab to an ask type and its own container: dapan 2, gegu 1, bankuai 3, and any
		// other tag, here zhengquan, 4.
		if (tag.equals(dapan)) {
			showToFront(ExpertQuestionFragment.newInstance(),
					R.id.fragment_dapan_layout, 2);
		} else if (tag.equals(gegu)) {
			showToFront(ExpertQuestionFragment.newInstance(),
					R.id.fragment_gegu_layout, 1);
		} else if (tag.equals(bankuai)) {
			showToFront(ExpertQuestionFragment.newInstance(),
					R.id.fragment_bankuai_layout, 3);
		} else {
			
			showToFront(ExpertQuestionFragment.newInstance(),
					R.id.fragment_zhengquan_layout,4);
		}

	}

}
