/*
 * Shows a paged list of the user's questions or reviews, chosen by the "from" argument, and lets
 * the user clear that list. Initial load, pull-to-refresh and load-more all run through one
 * AsyncTask loader per mode, which fills AllaskAdapter and advances a page counter. Clearing sends
 * a request whose raw response text comes back through convert, then reloads page 0 on success.
 * All tasks are cancelled in onDestroy.
 */
package net.talvoria.wengu.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.adapter.AllaskAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.XListView;
import net.talvoria.wengu.userinfo.useraction.LoginActivity;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的问题
 */
public class MyQuestionFragment extends BasicFragment implements
		XListView.IXListViewListener,IObjectConvert {
	private WenguApp app;
	private MyQuestionActivity mActivity;
	private AsyncTask<Integer, Integer, QuestionObjModle> asyncTask;
	/**
	 * QUESTION or REVIEW; set from the arguments in onCreate so a fragment recreated with the
	 * empty constructor still knows its mode.
	 */
	private int from=QUESTION;
	private SharedPreferences sp;
	private AsyncTask<Integer, Integer, String> asyncTaskclear;
	private XListView listView;
	private TextView goto_login_button;
	private String cookie;
	public static int QUESTION=1;
	private TextView clear;
	public static int REVIEW=2;
	/**
	 * Zero-based index of the next page to request; each successful load increments it, and a
	 * refresh resets it to 0.
	 */
	private int question_pagenum=0;
	private int review_pagenum=0;
	private AllaskAdapter adapter;
	private AsyncTask<Integer, Integer, QuestionObjModle> asyncTaskReview;

	public MyQuestionFragment() {
	}

	/**
	 * Storing the type in the arguments Bundle is what lets onCreate recover it after recreation.
	 */
	public MyQuestionFragment(int type){
		from=type;
		Bundle args = new Bundle();
		args.putInt("from", type);
		setArguments(args);
	}

	public static MyQuestionFragment newInstance(int isfrom){
		return new MyQuestionFragment(isfrom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getArguments().getInt("from");
		mActivity = (MyQuestionActivity) getActivity();
		sp = PrefsUtil.get(mActivity);
		app=(WenguApp) mActivity.getApplication();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MyQuestionFragment");
		super.onPause();
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MyQuestionFragment");
		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		adapter = new AllaskAdapter(mActivity);
		listView.setAdapter(adapter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.my_question_listview_layout, null);
		 listView=(XListView) view.findViewById(R.id.my_question_listview);
		goto_login_button=(TextView) view.findViewById(R.id.goto_login_button);
		// Read from preferences with an empty-string default when no session is stored.
		cookie = sp.getString("user_login_sissid", "");
		goto_login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// app.mainsicu chooses between opening LoginActivity and opening MainTabActivity
				// with the islogin extra.
				if(app.mainsicu){ 
					Intent intent=new Intent(mActivity,LoginActivity.class);
					startActivity(intent);	
				}else{
					Intent inent=new Intent(mActivity,MainTabActivity.class);
					inent.putExtra("islogin", true);
					startActivity(inent);
				}
				// Resetting isfrompush stops the activity's onDestroy from also launching
				// MainTabActivity while this screen is being replaced.
				mActivity.isfrompush=0;
				getActivity().finish();
			}
		});
		clear=(TextView) view.findViewById(R.id.clear_all);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.clearQuestionDialog(getActivity(), new DialogUtil.ClearQuestionAction() {
					@Override
					public void clear() {
						// The clear type string sent to the server follows the current mode.
						if(from==QUESTION){
							clearAll("myquestion"); 
						}else{
							clearAll("mycomment"); 	
						}
					}
				});
			}
		});
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		goto_login_button.setVisibility(View.GONE);
		// The first page is fetched as soon as the view exists, as a non-refresh load.
		if(from==QUESTION){
			getDataForServer(false);  
		}else{
			getReviewDataFormServer(false); 
		}
		return view;
	}

	private void getReviewDataFormServer(final boolean isref) {
		asyncTaskReview= new AsyncTask<Integer, Integer, QuestionObjModle>(){
			private HKDialogLoading dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A refresh restarts paging at 0. Only the very first non-refresh load shows the
				// blocking dialog and disables load-more until results arrive.
				if(isref==true){
					review_pagenum=0;
				}
				if(review_pagenum==0&&isref!=true){
					listView.setPullLoadEnable(false);
					dialog=new HKDialogLoading(mActivity, R.style.HKDialog);
					dialog.show();
				}
			}
			@Override
			protected QuestionObjModle doInBackground(Integer... params) {
				return QuestionObjModle.reviewList(mActivity, review_pagenum);
			}
			@Override
			protected void onPostExecute(final QuestionObjModle model) {
				if(dialog!=null)
				dialog.dismiss();
				// Both spinners are stopped regardless of outcome, so the list never stays in a
				// loading state after an empty or failed response.
				if(listView!=null){
				listView.stopLoadMore();
				listView.stopRefresh();
				}
				if(model!=null){
					// The UI updates only when VerifiBackCodeUtils reports the response code as
					// valid through the invalid callback with true.
					new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
						public void invalid(boolean isrun) {
							if(isrun==true){
								if(mActivity!=null){
									// A full page of 20 or more items means more may exist. For
									// example, 20 items keep load-more enabled and page 1 is
									// requested next, while 7 items disable it.
									if(model.getqModel().size()>=20){
										listView.setPullLoadEnable(true);
									}else{
										listView.setPullLoadEnable(false);
									}
									// A load-more appends to the list, and a refresh replaces its
									// contents; both advance the page.
									if(isref!=true){
										adapter.addAll(model.getqModel());
										review_pagenum++;
									}else{
										adapter.reset(model.getqModel());
										review_pagenum++;
									}
									// Empties the collection shared through WenguApp.getQuestion
									// after every accepted load.
									WenguApp.getQuestion().clear();
								}
							}
						}
					}, mActivity);
				}
			}
		};
		asyncTaskReview.execute(0);
	}

	@Override
	public void onRefresh() {
		if(from==QUESTION){
			getDataForServer(true);  
		}else{
			getReviewDataFormServer(true); 
		}
	}

	@Override
	public void onLoadMore() {
		if(from==QUESTION){
			getDataForServer(false);  
		}else{
			getReviewDataFormServer(false); 
		}
	}
	/**
	 * 清空
	 * @param type
	 */
	public void clearAll(final String type){
		asyncTaskclear=new AsyncTask<Integer, Integer, String>(){
			private HKDialogLoading dialogLoading;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialogLoading=new HKDialogLoading(mActivity, R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			protected String doInBackground(Integer... params) {
				Map<String, String> requestParams=new HashMap<String, String>();
				requestParams.put("type", type);
				// Passing this as the IObjectConvert makes the service return the raw response
				// text via convert, which is why the result is cast to String.
				return (String) DataAccessService.getObject(mActivity, UrlHelper.buildUrlWithNameParams("http://api.qa-service.example/api/my/cleanbytype?type={:type}&androidid={:androidid}&userid={:userid}", requestParams,mActivity), "utf-8", true, MyQuestionFragment.this,true);
			}

			@Override
			protected void onPostExecute(String model) {
				if(dialogLoading!=null){
					dialogLoading.dismiss();
				}
				if(mActivity!=null){
					if(model!=null){
						try {
							JSONObject obj=new JSONObject(model);
							// Success is decided by the JSON "code" field; on success the list
							// reloads from page 0 so cleared items disappear.
							if(obj.getInt("code")==VerifiBackCodeUtils.BACK_SUCCESS){
								Toast.makeText(mActivity, "清除成功", Toast.LENGTH_SHORT).show();
								if(from==QUESTION){
									getDataForServer(true);  
								}else{
									getReviewDataFormServer(true); 
								}
								
							}else{
								Toast.makeText(mActivity, "对不起，清除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mActivity, "对不起，清楚失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
		asyncTaskclear.execute(0);
	}

	private void getDataForServer(final boolean isref)  {
		this.asyncTask = new AsyncTask<Integer, Integer, QuestionObjModle>() {
			private HKDialogLoading dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(isref==true){
					question_pagenum=0;
				}
				if(question_pagenum==0&&isref!=true){
					listView.setPullLoadEnable(false);
					dialog = new HKDialogLoading(mActivity, R.style.HKDialog);
					dialog.show();
				}
			}
			@Override
			protected QuestionObjModle doInBackground(Integer... params) {
				return QuestionObjModle.questionList(mActivity, question_pagenum);
			}
			@Override
			protected void onPostExecute(final QuestionObjModle model) {
				if(dialog!=null)
				dialog.dismiss();
				if(listView!=null){
				listView.stopLoadMore();
				listView.stopRefresh();
				}
				if(model!=null){
					new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
						public void invalid(boolean isrun) {
							if(isrun==true){
								if(mActivity!=null){
									if(model.getqModel().size()>=20){
										listView.setPullLoadEnable(true);
									}else{
										listView.setPullLoadEnable(false);
									}
									if(isref!=true){
										adapter.addAll(model.getqModel());
										question_pagenum++;
									}else{
										adapter.reset(model.getqModel());
										question_pagenum++;
									}
									WenguApp.getQuestion().clear();
								}
							}
						}
					}, mActivity);
				}
			}
		};
		asyncTask.execute(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption stops pending loads and the clear request from touching the
		// views after destruction.
		if(asyncTask!=null){
			asyncTask.cancel(true);
		}
		if(this.asyncTaskReview!=null){
			asyncTaskReview.cancel(true);
		}
		if(this.asyncTaskclear!=null){
			asyncTaskclear.cancel(true);
		}
	}

	@Override
	public Object convert(String s) {
		return s;
	}
}
