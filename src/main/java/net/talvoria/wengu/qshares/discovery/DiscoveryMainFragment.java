/*
 * Builds the discovery landing tab from four sections (latest question, hot stocks, featured
 * adviser and active user), each filled by its own AsyncTask started from onCreateView. Each
 * loader hides its section and shows its progress bar in onPreExecute. On success a setX method
 * fills the views and makes the section visible again, while null or empty results leave it
 * hidden. Hot stocks load in two stages: getHotUrl fetches a URL, and on a success code getHotSock
 * starts the stock task with it. Taps either open detail activities using the expert and muser
 * fields or ask the parent DiscoveryFragment to show a section by index, and onDestroy cancels
 * every task still referenced.
 */
package net.talvoria.wengu.qshares.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.info.ExpertInfoActivity;
import net.talvoria.wengu.model.HotStockModel;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.ImageDownloader;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.UserPositionsDetailActivity;
import net.talvoria.wengu.ui.customview.RoundedImageView;
import net.talvoria.wengu.ui.fragment.DiscoveryFragment;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryMainFragment extends BasicFragment implements View.OnClickListener, IObjectConvert {

	/**
	 * expert holds the adviser shown in the famous section and muser holds the active user. Both are
	 * null until setExpert and setUsers run.
	 */
	private InvestmentAdviserModel expert,muser;
	private LinearLayout discovery_allask_layout,discovery_top_layout,discovery_famous_layout,discovery_active_layout;
	private RoundedImageView discovery_famous_user_icon,discovery_active_user_icon;
	private ProgressBar allask_pb,top_pb,famous_pb,active_pb;
	private TextView allask_title,allask_expert,allask_time,
	discovery_top_company_title1,discovery_top_company_title2,discovery_top_company_title3,
	discovery_famous_user_name,discovery_famous_agency_textview,discovery_famous_reply_num,
	discovery_famous_thumbup_num,expert_userinfo_ask,discovery_active_user_name,discovery_active_agency_textview,
	discovery_active_questions_num,discovery_active_userinfo_button;
	private Activity mActivity;
	private ImageDownloader imageDownloader;
	private ImageView discovery_top_company_img1,discovery_top_company_img2,discovery_top_company_img3;
	/**
	 * Each loader is kept in a field only so onDestroy can cancel it, and every start method
	 * overwrites its own field.
	 */
	private AsyncTask<Integer, Integer, QuestionObjModle> asyncTaskAllAsk;
	private AsyncTask<Integer, Integer,List> asyncTaskAllExpert; 
	private AsyncTask<Integer, Integer, List> asyncTaskAllUser;
	private AsyncTask<Integer, Integer, String> asyncTaskGetHotUrl;
	private AsyncTask<Integer, Integer, List<HotStockModel>> asyncTaskHotStock;
	/**
	 * Parent fragment, set only by newInstance. onClick calls its showFragment to switch to a
	 * section.
	 */
	private DiscoveryFragment discoveryFragment;
	private RelativeLayout discovery_famous_title_layout,discovery_active_title_layout;
	
	public DiscoveryMainFragment(){
		super();
	}
	/**
	 * Use this factory rather than the bare constructor, which leaves discoveryFragment null while
	 * onClick calls showFragment on it for the four section taps.
	 */
	public static DiscoveryMainFragment newInstance(DiscoveryFragment discoveryfragment) {
		DiscoveryMainFragment fragment=new DiscoveryMainFragment();
		fragment.discoveryFragment=discoveryfragment;
        return fragment;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		ThemeUtils.hideActionBar(mActivity);
		// Created here, before onCreateView, because setExpert and setUsers call download on it.
		// Images are cached under CacheUtil.cacheImage on external storage.
		imageDownloader = new ImageDownloader(mActivity, new File(Environment.getExternalStorageDirectory(), CacheUtil.cacheImage));
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the four section layouts are already assigned. A tap on one
		// reaches onClick, which sends its index to the parent.
		super.onActivityCreated(savedInstanceState);
		discovery_allask_layout.setOnClickListener(this);
		discovery_top_layout.setOnClickListener(this);
		discovery_famous_layout.setOnClickListener(this);
		discovery_active_layout.setOnClickListener(this);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.discovery_main_tab_view, null);
		discovery_allask_layout=(LinearLayout)view.findViewById(R.id.discovery_allask_layout);
		discovery_top_layout=(LinearLayout)view.findViewById(R.id.discovery_top_layout);
		discovery_famous_layout=(LinearLayout)view.findViewById(R.id.discovery_famous_layout);
		discovery_active_layout=(LinearLayout)view.findViewById(R.id.discovery_active_layout);
		allask_pb=(ProgressBar)view.findViewById(R.id.discovery_allask_pressbar);
		top_pb=(ProgressBar)view.findViewById(R.id.discovery_top_pressbar);
		famous_pb=(ProgressBar)view.findViewById(R.id.discovery_famous_pressbar);
		active_pb=(ProgressBar)view.findViewById(R.id.discovery_active_pressbar);
		//获取问题
		allask_title=(TextView) view.findViewById(R.id.discovery_allask_content_title);
		allask_expert=(TextView) view.findViewById(R.id.discovery_allask_content_textview);
		allask_time=(TextView) view.findViewById(R.id.discovery_allask_content_timestamp_text);
		//获取热门
		discovery_top_company_title1=(TextView) view.findViewById(R.id.discovery_top_company_title1);
		discovery_top_company_title2=(TextView) view.findViewById(R.id.discovery_top_company_title2);
		discovery_famous_title_layout=(RelativeLayout)view.findViewById(R.id.discovery_famous_title_layout);
		discovery_famous_title_layout.setOnClickListener(this);
		discovery_top_company_title3=(TextView) view.findViewById(R.id.discovery_top_company_title3);
		discovery_top_company_img1=(ImageView)view.findViewById(R.id.discovery_top_company_img1);
		discovery_top_company_img2=(ImageView)view.findViewById(R.id.discovery_top_company_img2);
		discovery_top_company_img3=(ImageView)view.findViewById(R.id.discovery_top_company_img3);	
		
		//活跃用户
		discovery_active_title_layout=(RelativeLayout)view.findViewById(R.id.discovery_active_title_layout);
		discovery_active_title_layout.setOnClickListener(this);
		discovery_famous_user_icon=(RoundedImageView)view.findViewById(R.id.discovery_famous_user_icon);
		discovery_famous_user_icon.setOnClickListener(this);
		discovery_famous_user_name=(TextView)view.findViewById(R.id.discovery_famous_user_name);
		discovery_famous_agency_textview=(TextView)view.findViewById(R.id.discovery_famous_agency_textview);
		discovery_famous_reply_num=(TextView)view.findViewById(R.id.discovery_famous_reply_num);
		discovery_famous_thumbup_num=(TextView)view.findViewById(R.id.discovery_famous_thumbup_num);
		expert_userinfo_ask=(TextView)view.findViewById(R.id.expert_userinfo_ask);
		expert_userinfo_ask.setOnClickListener(this);
		
		discovery_active_user_icon=(RoundedImageView)view.findViewById(R.id.discovery_active_user_icon);
		discovery_active_user_icon.setOnClickListener(this);
		discovery_active_user_name=(TextView)view.findViewById(R.id.discovery_active_user_name);
		discovery_active_agency_textview=(TextView)view.findViewById(R.id.discovery_active_agency_textview);
		discovery_active_questions_num=(TextView)view.findViewById(R.id.discovery_active_questions_num);
		discovery_active_userinfo_button=(TextView)view.findViewById(R.id.discovery_active_userinfo_button);
		discovery_active_userinfo_button.setOnClickListener(this);
		
		// The views must be assigned before these calls, because execute runs each task's
		// onPreExecute at once on this thread and it touches the section layouts and progress
		// bars. The second hot-stock stage is started later from getHotUrl.
		getAllAskDataFormServer();
		getHotUrl();
		getExpertForServer();
		getUserListForServer();
		return view;
	}

	@Override
	public void onClick(View v) {
		// -1 means the tap opened an activity or matched nothing, and 0 to 3 select the all-ask,
		// hot, famous and active sections. For example, a tap on the hot layout sets 1 and calls
		// showFragment(1).
		int pos=-1;
		switch (v.getId()) {
		case R.id.discovery_famous_user_icon:
			Intent intent2=new Intent(mActivity,ExpertInfoActivity.class);
			intent2.putExtra("expert", expert);
			mActivity.startActivity(intent2);
			break;
		// Reads expert.getId(), so this relies on setExpert having run for this fragment.
		case R.id.expert_userinfo_ask:
			Intent intent=new Intent(mActivity,QuestionTabActivity.class);
			intent.putExtra("pid", expert.getId());
			intent.putExtra("pname", expert.getName());
			mActivity.startActivity(intent);
			break;
		// The icon and the button both open the positions detail with muser, which is null until
		// setUsers has run.
		case R.id.discovery_active_user_icon:
			Intent intent3=new Intent(mActivity,UserPositionsDetailActivity.class);
			intent3.putExtra("user", muser);
			mActivity.startActivity(intent3);
			break;
		case R.id.discovery_active_userinfo_button:
			Intent intent1=new Intent(mActivity,UserPositionsDetailActivity.class);
			intent1.putExtra("user", muser);
			mActivity.startActivity(intent1);
			break;
		case R.id.discovery_allask_layout:
			pos=0;
			break;
		case R.id.discovery_top_layout:
			pos=1;
			break;
		case R.id.discovery_famous_title_layout:
			pos=2;
			break;
		case R.id.discovery_active_title_layout:
			pos=3;
			break;
		default:
			break;
		}
		if(pos!=-1){
			discoveryFragment.showFragment(pos);
		}
	}
	
	
	/**
	 * 获取问题数据
	 */
	private void getAllAskDataFormServer() {
		asyncTaskAllAsk = new AsyncTask<Integer, Integer, QuestionObjModle>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				discovery_allask_layout.setVisibility(View.GONE);
				allask_pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected QuestionObjModle doInBackground(Integer... params) {
				// Requests index 0, and only the first question of the result is shown.
				return QuestionObjModle.allQuestionList(0, mActivity);
			}

			@Override
			protected void onPostExecute(final QuestionObjModle model) {
				allask_pb.setVisibility(View.GONE);
				if(model!=null){
					// InvalidCode checks the response code and calls back with true when it is
					// usable. The section is filled only then, and only while mActivity is set.
					new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
						
						@Override
						public void invalid(boolean b) {
							if (b&&mActivity!=null) {
								if(model.getqModel().size()>=1){
									setAllAskData(model.getqModel().get(0));
								}
								// The shared question list in WenguApp is cleared on every valid
								// response, even one with no questions.
								WenguApp.getQuestion().clear();
							}
						}
					}, mActivity);
				}
			}
			
		};
		asyncTaskAllAsk.execute(0);
	}
	
	/**
	 * 获取热门数据url
	 */
	private void getHotUrl() {
		asyncTaskGetHotUrl = new AsyncTask<Integer, Integer, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				discovery_top_layout.setVisibility(View.GONE);
				top_pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Integer... params) {
				// No parameters are added, so buildUrlWithNameParams gets an empty map.
				Map<String,String> requestParams=new HashMap<String, String>();
				String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/user/hotstock", requestParams, mActivity);
				// This fragment is passed as the IObjectConvert. Its convert returns the string
				// unchanged, which is why the result can be cast straight to String.
				return (String)DataAccessService.getObject(mActivity, url ,"utf-8", true, DiscoveryMainFragment.this,true);
			}

			@Override
			protected void onPostExecute(String model) {
				// Expects JSON with an int code and, when that code equals BACK_SUCCESS, a url
				// string that starts the second stage. On any other code, a parse error or a null
				// body, the bar is hidden and the hot section stays gone.
				if(model != null){
					try {
						JSONObject obj=new JSONObject(model);
						int code=obj.getInt("code");
						if (code==VerifiBackCodeUtils.BACK_SUCCESS) {
							String url=obj.getString("url");
							// top_pb is left visible on this path. The stock task's onPostExecute
							// hides it.
							getHotSock(url);
						}else {
							top_pb.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						top_pb.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}else {
					top_pb.setVisibility(View.GONE);
				}
			}
		};
		asyncTaskGetHotUrl.execute(0);
    }
	
	/**
	 * 获取热门数据
	 */
	private void getHotStockDataFormServer(final String url){
		asyncTaskHotStock = new AsyncTask<Integer,Integer,List<HotStockModel>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<HotStockModel> doInBackground(Integer... params){
				// setTopStock fills at most three rows, so any entries past the third are ignored.
				return HotStockModel.getHotStock(1, url, 3, mActivity);
			}

			@Override
			protected void onPostExecute(List<HotStockModel> model) {
				// Hides the bar that was shown in getHotUrl's onPreExecute. The hot section
				// reappears only when at least one stock is returned.
				top_pb.setVisibility(View.GONE);
				if(model!=null&&model.size()>0){
					discovery_top_layout.setVisibility(View.VISIBLE);
					setTopStock(model);
				}
			}
		};
		asyncTaskHotStock.execute(0);
	}
	
	/**
	 * 获取投顾数据
	 */
	private void getExpertForServer(){
        asyncTaskAllExpert = new AsyncTask<Integer, Integer, List>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				discovery_famous_layout.setVisibility(View.GONE);
				famous_pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected List doInBackground(Integer... params) {
				// Fetches index 0 of the promotion list. The first adviser becomes the featured
				// one and is kept in expert for the click handlers.
				return InvestmentAdviserModel.promotionList(0, mActivity);
			}

			@Override
			protected void onPostExecute(List model) {
				famous_pb.setVisibility(View.GONE);
				if (model!=null&&mActivity!=null) {
					if(model.size()>0){
						setExpert((InvestmentAdviserModel) model.get(0));
					}
				}
			}
		};
		asyncTaskAllExpert.execute(0);
	}
	
	/**
	 * 获取用户数据
	 */
	private void getUserListForServer(){
		asyncTaskAllUser = new AsyncTask<Integer, Integer, List>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				discovery_active_layout.setVisibility(View.GONE);
				active_pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected List doInBackground(Integer... params) {
				// Fetches index 0 of the user list. The first entry is kept in muser for the click
				// handlers.
				return InvestmentAdviserModel.userList(0, mActivity);
			}

			@Override
			protected void onPostExecute(List model) {
				active_pb.setVisibility(View.GONE);
				if (model!=null&&mActivity!=null) {
					if(model.size()>0){
						setUsers((InvestmentAdviserModel) model.get(0));
					}
				}
			}
		};
		asyncTaskAllUser.execute(0);
	}
	
	/**
	 * Starts the second hot-stock stage with the URL parsed in getHotUrl.
	 */
	private void getHotSock(String url) {
		getHotStockDataFormServer(url);
	}
	@Override
	public void onDestroy() {
		// cancel(true) interrupts doInBackground if it is running, and AsyncTask then calls
		// onCancelled instead of onPostExecute, so no section is filled after destroy. The null
		// checks cover tasks never started, such as the stock task when the URL request failed.
		super.onDestroy();
		if (asyncTaskAllAsk!=null) {
			asyncTaskAllAsk.cancel(true);
		}
		if (asyncTaskAllExpert!=null) {
			asyncTaskAllExpert.cancel(true);
		}
		if (asyncTaskAllUser!=null) {
			asyncTaskAllUser.cancel(true);
		}
		if (asyncTaskGetHotUrl!=null) {
			asyncTaskGetHotUrl.cancel(true);
		}
		if (asyncTaskHotStock!=null) {
			asyncTaskHotStock.cancel(true);
		}
	}
	
	/**
	 * Stores the user for the click handlers before showing the section.
	 */
	private void setUsers(InvestmentAdviserModel m) {
		muser=m;
		discovery_active_layout.setVisibility(View.VISIBLE);
		// The icon is skipped when the picture is null or the literal text "null". A value
		// containing http is used as given; otherwise it is appended to the API host prefix, so a
		// relative path becomes a full URL.
		if(m.getPicture()!=null&&!"null".equals(m.getPicture())){
			if (m.getPicture().contains("http")) {
				imageDownloader.download(m.getPicture(), discovery_active_user_icon);
			}else {
				imageDownloader.download("http://api.stockapp.example"+m.getPicture(), discovery_active_user_icon);
			}
		}
		discovery_active_user_name.setText(Util.PhonePassToString(m.getName()));
		discovery_active_agency_textview.setText("活跃用户");
		// The (int) cast drops any fractional part before the count is turned into text.
		discovery_active_questions_num.setText((int)m.getAnswernum()+"");
	}
	
	private void setExpert(InvestmentAdviserModel m) {
		this.expert=m;
		discovery_famous_layout.setVisibility(View.VISIBLE);
		// Unlike setUsers, the picture is passed to download as it is, with no null or host check.
		imageDownloader.download(m.getPicture(), discovery_famous_user_icon);
		discovery_famous_user_name.setText(m.getName());
		discovery_famous_agency_textview.setText("知名投顾");
		discovery_famous_reply_num.setText((int)m.getAnswernum()+"");
		Util.setExpertPreis(discovery_famous_thumbup_num);
	}
	/**
	 * The caller guarantees at least one entry. A positive pricechange shows the up icon, and zero
	 * or a negative change shows down.
	 */
	private void setTopStock(List<HotStockModel> hos) {
		HotStockModel mode=hos.get(0);
		discovery_top_company_title1.setText(mode.getName());
		if (mode.getPricechange()>0) {
			discovery_top_company_img1.setBackgroundResource(R.drawable.up);
		}else {
			discovery_top_company_img1.setBackgroundResource(R.drawable.down);
		}
		// Fewer than three hot stocks fill only the first rows.
		if (hos.size() < 2) {
			return;
		}
		HotStockModel mode1=hos.get(1);
		discovery_top_company_title2.setText(mode1.getName());
		if (mode1.getPricechange()>0) {
			discovery_top_company_img2.setBackgroundResource(R.drawable.up);
		}else {
			discovery_top_company_img2.setBackgroundResource(R.drawable.down);
		}
		if (hos.size() < 3) {
			return;
		}
		HotStockModel mode2=hos.get(2);
		discovery_top_company_title3.setText(mode2.getName());
		if (mode2.getPricechange()>0) {
			discovery_top_company_img3.setBackgroundResource(R.drawable.up);
		}else {
			discovery_top_company_img3.setBackgroundResource(R.drawable.down);
		}
	}
	private void setAllAskData(QuestionModel qm) {
		discovery_allask_layout.setVisibility(View.VISIBLE);
		// The title is the code and name joined inside brackets, followed by the question. For
		// example, code 600000 and name X give [600000X] followed directly by the text.
		allask_title.setText("["+qm.getStockcode()+qm.getStockname()+"]"+qm.getQuestioncontent());
		// A questioner of ****, compared ignoring case, is displayed as 游客 instead.
		String s="****".equalsIgnoreCase(qm.getQuestioner())?"游客":qm.getQuestioner();
		allask_expert.setText("股友："+s);
		allask_time.setText(qm.getQeustiontime());
	}
	@Override
	public void onPause() {
		// onPageStart in onResume and onPageEnd in onPause use the same page name, so each visible
		// period is recorded as one page view.
		MobclickAgent.onPageEnd("DiscoveryMainFragment");
		super.onPause();
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("DiscoveryMainFragment");
		super.onResume();
	}
	@Override
	public Object convert(String str) {
		return str;
	}
}
