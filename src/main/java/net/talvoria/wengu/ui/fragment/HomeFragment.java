/*
 * Drives a home screen fragment with a banner pager, four menu tabs, a search entry, a consultant
 * link and a grid of adviser entries loaded off the main thread. onCreate prepares preferences and
 * the banner drawable ids. onCreateView binds the views and routes every click to onClick, and
 * onActivityCreated then starts the adviser load once the adapter exists. onClick opens
 * QuestionTabActivity with a tab position from 1 to 4, or opens the search or consultant screen.
 * onResume and onPause pair banner auto-scrolling and page tracking, and onResume also advances a
 * counter kept in preferences.
 */
package net.talvoria.wengu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.model.SplashModel;
import net.talvoria.wengu.qshares.consultant.ConsultantInfoActivity;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.activity.SearchStockActivity;
import net.talvoria.wengu.ui.adapter.InvestmentAdviserAdapter;
import net.talvoria.wengu.ui.customview.AutoScrollViewPager;

public class HomeFragment extends BasicFragment implements View.OnClickListener

{
	/**
	 * Static, so one list is shared by every instance; each onCreate replaces it with an empty
	 * list, and the page listener reads it to move the indicator check.
	 */
	private static List<RadioButton> rbs;

	public static HomeFragment newInstance()
	{
		return new HomeFragment();
	}

	private RadioGroup mIndicator;
	// ViewPager
	private AutoScrollViewPager brand_pager;

	private TextView issuesNum, issuesNum2;

	private LinearLayout dapanLayout = null;
	private LinearLayout geguLayout = null;
	private LinearLayout bankuaiLayout = null;
	private LinearLayout zhengquanLayout = null;
	private RelativeLayout consultantLayout = null;

	/**
	 * Holds the four banner drawable ids added in onCreate; its size is the modulus the page
	 * listener uses to map pager positions to indicator buttons.
	 */
	private List<Integer> imageIdList;

	private int currentPosition = 0;

	private ImageView dapanImg, geguImg, bankuaiImg, zhengquanImg, searchImg, brand_close;
	private EditText shearch_edittext;

	private GridView investmentAdviserGridView;

	private InvestmentAdviserAdapter investmentAdviserAdapter;
	private List<InvestmentAdviserModel> models;

	private android.content.SharedPreferences sp;

	private AsyncTask<Integer, Integer, SplashModel> asyncTask;
	private RelativeLayout brand_layout;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();
		ThemeUtils.hideActionBar(activity);
		activity.invalidateOptionsMenu();

		setHasOptionsMenu(true);
		sp = PrefsUtil.get(activity);

		this.imageIdList = new ArrayList<Integer>();
		rbs = new ArrayList<RadioButton>();

		imageIdList.add(R.drawable.banner1);
		imageIdList.add(R.drawable.banner2);
		imageIdList.add(R.drawable.banner3);
		imageIdList.add(R.drawable.banner4);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.qshares_fragment_layout, null);
		issuesNum = (TextView) view.findViewById(R.id.qshares_activity_top_issues_num);
		issuesNum2 = (TextView) view.findViewById(R.id.qshares_activity_top_issues_num2);

		// The four tab images and the first tab layout are looked up inside this menu layout,
		// while the other three tab layouts come from the root view.
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.qshares_activity_menu_tab_layout);

		dapanImg = (ImageView) linearLayout.findViewById(R.id.qshares_dapan_img);
		geguImg = (ImageView) linearLayout.findViewById(R.id.qshares_gegu_img);
		bankuaiImg = (ImageView) linearLayout.findViewById(R.id.qshares_bankuai_img);
		zhengquanImg = (ImageView) linearLayout.findViewById(R.id.qshares_zhengquan_img);
		dapanLayout = (LinearLayout) linearLayout.findViewById(R.id.tab_menu_dapan_layout);

		searchImg = (ImageView) view.findViewById(R.id.qshares_activity_search_img);
		investmentAdviserGridView = (GridView) view.findViewById(R.id.qshares_gridview);

		geguLayout = (LinearLayout) view.findViewById(R.id.tab_menu_gegu_layout);
		bankuaiLayout = (LinearLayout) view.findViewById(R.id.tab_menu_bankuai_layout);
		zhengquanLayout = (LinearLayout) view.findViewById(R.id.tab_menu_zhengquan_layout);

		consultantLayout = (RelativeLayout) view.findViewById(R.id.qshares_activity_consultant_layout);

		shearch_edittext = (EditText) view.findViewById(R.id.qshares_activity_search_editview);
		shearch_edittext.setOnClickListener(this);

		brand_pager = (AutoScrollViewPager) view.findViewById(R.id.home_brand_pager);

		brand_close = (ImageView) view.findViewById(R.id.home_brand_close);
		brand_close.setOnClickListener(this);
		brand_layout = (RelativeLayout) view.findViewById(R.id.qshares_activity_brand_layout);

		mIndicator = (RadioGroup) view.findViewById(R.id.linepageindicator);

		Activity activity = getActivity();

		// onActivityCreated runs after this method, so the adapter already exists when the
		// background load delivers its list.
		investmentAdviserAdapter = new InvestmentAdviserAdapter(activity);

		investmentAdviserGridView.setAdapter(investmentAdviserAdapter);

		// Must run after every view above is found, since it calls setOnClickListener on each of
		// them and a null lookup would throw here.
		setOnclickListener();

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		refreshInvestmentAdviserView();

	}

	public void setOnclickListener()
	{
		dapanImg.setOnClickListener(this);
		geguImg.setOnClickListener(this);
		bankuaiImg.setOnClickListener(this);
		zhengquanImg.setOnClickListener(this);
		dapanLayout.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		geguLayout.setOnClickListener(this);
		bankuaiLayout.setOnClickListener(this);
		zhengquanLayout.setOnClickListener(this);
		consultantLayout.setOnClickListener(this);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Removes group NONE before adding, so repeated menu preparation replaces the single title
		// item instead of stacking copies.
		menu.removeGroup(Menu.NONE);

		// Reads the num field, not the parameter of setIssuesNum that shadows it, so the string
		// resource needs one format argument that accepts an int.
		String title = String.format(getActivity().getResources().getString(R.string.qshares_actionbar_issues_num), num);
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, title);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	/**
	 * Starts at 14780; setIssuesNum takes a parameter of the same name and does not write this
	 * field.
	 */
	int num = 14780;

	/**
	 * If issuesNum is on screen it takes the new value and stays visible; otherwise issuesNum2
	 * takes the value and becomes the only visible one.
	 */
	public void setIssuesNum(int num)
	{
		Activity activity = getActivity();

		// isShown is true only when the view and all its ancestors are visible, so a hidden parent
		// sends control to the else branch even if issuesNum itself is VISIBLE.
		if (issuesNum.isShown())
		{
			issuesNum.setText(num + "");
			issuesNum.setVisibility(View.VISIBLE);
			issuesNum2.setVisibility(View.GONE);

			Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.qshares_issues_animation);
			Animation translateAnimation_in = AnimationUtils
					.loadAnimation(activity, R.anim.qshares_issues_animation_in);
			// Both durations are forced to 2000 ms, overriding any duration set in the animation
			// resources.
			translateAnimation.setDuration(2000);
			translateAnimation_in.setDuration(2000);

			// The view left visible gets the incoming animation and the hidden one the outgoing
			// animation; the else branch swaps the pairing to match.
			issuesNum2.setAnimation(translateAnimation);
			issuesNum.setAnimation(translateAnimation_in);

		}
		else
		{
			issuesNum2.setText(num + "");
			issuesNum2.setVisibility(View.VISIBLE);

			issuesNum.setVisibility(View.GONE);

			Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.qshares_issues_animation);
			Animation translateAnimation_in = AnimationUtils
					.loadAnimation(activity, R.anim.qshares_issues_animation_in);
			translateAnimation.setDuration(2000);
			translateAnimation_in.setDuration(2000);

			issuesNum2.setAnimation(translateAnimation_in);
			issuesNum.setAnimation(translateAnimation);

		}
	}

	/**
	 * 重新initData
	 */
	public void refreshInvestmentAdviserView()
	{

		// Loads the list on a background thread and hands it to the adapter in onPostExecute on
		// the UI thread; each call runs a new task, so with overlapping calls the last task to
		// finish sets models.
		AsyncTask<Integer, Integer, List> asyncTask = new AsyncTask<Integer, Integer, List>()
		{
			@Override
			protected List doInBackground(Integer... params)
			{
				return InvestmentAdviserModel.promotionList(getActivity());
			}

			@Override
			protected void onPostExecute(List datas)
			{
				models = datas;
				investmentAdviserAdapter.refresh(models);
			}

		};
		// The 0 argument is not read by doInBackground.
		asyncTask.execute(0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		Activity activity = getActivity();

		// Each tab has both an image and a layout listener mapped to the same position: gegu 1,
		// dapan 2, bankuai 3, zhengquan 4.
		switch (v.getId())
		{
		// Hides the whole banner area; auto-scroll is still started and stopped in onResume and
		// onPause.
		case R.id.home_brand_close:
			brand_layout.setVisibility(View.GONE);
			break;
		case R.id.qshares_activity_consultant_layout:
			Intent intent = new Intent(activity, ConsultantInfoActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.qshares_activity_search_img:
		case R.id.qshares_activity_search_editview:
			Intent searchIntent = new Intent(activity, SearchStockActivity.class);
			// Started from the activity rather than the fragment, so the result for this request
			// code reaches the activity's onActivityResult.
			activity.startActivityForResult(searchIntent, ActivityCodeUtil.OPTIONAL_ADD_STOCK_REQUEST_CODE);
			break;
		case R.id.tab_menu_gegu_layout:
			setIntent(1);
			break;
		case R.id.qshares_gegu_img:
			setIntent(1);
			break;
		case R.id.tab_menu_dapan_layout:
			setIntent(2);
			break;
		case R.id.qshares_dapan_img:
			setIntent(2);
			break;
		case R.id.tab_menu_bankuai_layout:
			setIntent(3);
			break;
		case R.id.qshares_bankuai_img:
			setIntent(3);
			break;
		case R.id.tab_menu_zhengquan_layout:
			setIntent(4);
			break;
		case R.id.qshares_zhengquan_img:
			setIntent(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the tab position chosen in onClick into the "position" extra and starts
	 * QuestionTabActivity from the fragment.
	 */
	public void setIntent(int position)
	{
		Intent intent = new Intent(getActivity(), QuestionTabActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the page tracking and auto-scroll that the matching onResume opened.
		MobclickAgent.onPageEnd("HomeFragment");
		brand_pager.stopAutoScroll();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment");
		brand_pager.startAutoScroll();

		// The key must keep this exact spelling in every read and write, or the count restarts
		// from zero.
		long count = sp.getLong("home_quetsion_count", 0);

		// Zero means nothing stored yet, so the first resume stores a value from 10000 to 19999,
		// since nextInt(10000) returns 0 to 9999.
		if (count == 0)
		{
			int newCount = new Random().nextInt(10000) + 10000;
			issuesNum.setText(newCount + "");
			sp.edit().putLong("home_quetsion_count", newCount).commit();
		}
		else
		{
			// Each later resume adds 100 to 199, e.g. a stored 12000 plus a draw of 37 becomes
			// 12137, which is committed before it is shown.
			count = count + new Random().nextInt(100) + 100;
			sp.edit().putLong("home_quetsion_count", count).commit();
			issuesNum.setText(count + "");
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener

	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Wraps the pager position onto the banner count, then reduces below 10; with four
			// banners position 6 gives 6 % 4 = 2, and 2 % 10 stays 2.
			int posi = position % imageIdList.size() % 10;
			// Unchecks each button up to posi, checks button posi and stops, so buttons after posi
			// keep their state; if posi is not below the list size, no button ends up checked.
			for (int i = 0; i < rbs.size(); i++)
			{
				rbs.get(i).setChecked(false);

				if (i == posi)
				{
					rbs.get(i).setChecked(true);
					break;
				}

			}

		}
	}

}
