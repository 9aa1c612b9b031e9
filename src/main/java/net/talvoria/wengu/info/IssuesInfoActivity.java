/*
 * Shows one question passed in the launching intent's "question" extra, loads its expert answer
 * and its comments page by page from the server, and lets the user vote on the question once and
 * post a comment. onCreate sets the action bar title from the ask type and binds the views, then
 * setData fills the header and starts both loads; the refresh arrow runs them again. Votes and
 * comment posts each run their own AsyncTask, and the result updates the counters or reloads the
 * comments. The screen switches between a reading layout and a full-screen compose box through
 * setViewVisibility, and Back leaves compose mode before it finishes the activity.
 */
package net.talvoria.wengu.info;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.AnswerModel;
import net.talvoria.wengu.model.AnswerModelObj;
import net.talvoria.wengu.model.CommentModelObj;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.TimeUtils;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.activity.StockInfoActivity;
import net.talvoria.wengu.ui.adapter.CommentAdapter;
import net.talvoria.wengu.ui.customview.CListView;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.utils.DebugUtils;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情
 */
public class IssuesInfoActivity extends BasicActivity implements View.OnClickListener , CListView.IXListViewListener , IObjectConvert {
	/**
	 * Question read from the intent in onCreate; its ask type picks the title and the stock row,
	 * and its id keys the preferences, the app-wide vote map and every request.
	 */
	private QuestionModel qmodel;
	/**
	 * First answer from the most recent answer load that returned any answers; it stays null until
	 * then.
	 */
	private AnswerModel answer;
	private TextView info_title ;
	private TextView all_question_info_user_reply ;
	private TextView all_question_info_timestamp ;
	private TextView all_question_state_title ;
	private TextView all_question_state_expert ;
	private TextView all_question_state_timestamp ;
	/**
	 * Compose-mode field; it is the only text that is validated and submitted, and
	 * setViewVisibility copies text between it and the collapsed field below.
	 */
	private EditText all_question_content_focus_edittext ;
	/**
	 * Collapsed field in the reading layout; tapping it opens compose mode instead of a keyboard,
	 * because it is made non-focusable.
	 */
	private EditText all_question_content_edittext ;
	private LinearLayout all_question_top_layout ;
	private RelativeLayout all_question_layout ;
	private TextView all_question_user_review ;
	private TextView all_question_content_send ;
	private TextView driver_line ;
	private TextView driver_line1 ;
	private RelativeLayout all_question_content_layout ;
	private RelativeLayout all_question_state_ask ;
	private LinearLayout all_question_content_focus_layout ;
	private TextView all_question_content_focus_send ;
	private TextView sockname_number ;
	private CListView listView ;
	private CommentAdapter adapter ;
	/**
	 * Reset to 0 by a refresh and advanced by one after each successful comment load, so it is the
	 * page the next load-more asks for.
	 */
	protected int pagenum = 0 ;// 评论第几页
	private Activity mActivity ;
	private TextView discovery_famous_thumbup_num ;
	private ImageView dianzan ;
	/**
	 * Set once an answer is shown; leaving compose mode restores the vote row only when this is
	 * true, so the row never appears before an answer.
	 */
	private boolean islook = false;
	private RelativeLayout anser_layout ;
	private RelativeLayout anser_layout_pressbar ;
	private ImageView ref ;
	private ScrollView scrollView ;
	/**
	 * Holds a per-question vote flag under the question id (missing means a vote is still allowed)
	 * and the "user_id" sent with comments.
	 */
	private SharedPreferences sp ;
	private TextView thumbup_num2 ;
	private ImageView diancai ;
	private LinearLayout zan_layout ;
 	private ProgressBar bar;
 	private LinearLayout layout ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.allquestion_activity_layout);
		// The activity needs this extra: getAsktype is called on it straight away.
		qmodel = (QuestionModel) getIntent().getSerializableExtra("question");
		// Ask types 1 to 4 each pick a title string; any other value leaves the title as
		// Util.setActionBar was never called.
		switch (qmodel.getAsktype()) {
		case 1:
			Util.setActionBar(mActivity, 
					mActivity.getResources().getString(R.string.all_question_actionbar_title_dapan));
			break;
		case 2:
			Util.setActionBar(mActivity, 
					mActivity.getResources().getString(R.string.all_question_actionbar_title_gegu));
			break;
		case 3:
			Util.setActionBar(mActivity, 
					mActivity.getResources().getString(R.string.all_question_actionbar_title_bankuai));
			break;
		case 4:
			Util.setActionBar(mActivity,
					mActivity.getResources().getString(R.string.all_question_actionbar_title_zixun));
			break;
		}
		// initView must run before the adapter is set, since it assigns listView; setData must
		// follow both, since it writes to the views and starts the loads.
		sp = PrefsUtil.get(mActivity);
		initView();
		adapter = new CommentAdapter(mActivity);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: first visible 17, 3 visible, 20 in total gives 20, so the list is at
				// its end and the edge checks below run.
				int lastItem = firstVisibleItem + visibleItemCount;

				if (lastItem == totalItemCount) {
					View lastItemView = listView.getChildAt(listView
							.getChildCount() - 1);

					View firstItemView = listView.getChildAt(0);

					// When the last child's bottom is flush with the list bottom, or the first
					// child's top is flush with its top, ancestors such as the enclosing scroll
					// view may take the touch stream back.
					if (listView.getBottom() == lastItemView.getBottom()) {

						listView.requestDisallowInterceptTouchEvent(false);
					} else if (listView.getTop() == firstItemView.getTop()) {

						listView.requestDisallowInterceptTouchEvent(false);
					}

				}
			}
		});
		// Listeners are attached after setData, so a click can't reach a handler before the header
		// is filled.
		setData();
		setOnclickListener();
		// Keeps the keyboard closed when the screen opens, even though the layout contains edit
		// texts.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void setData() {
		// Example: code "600000" with name N gives "[600000 N]"; the title repeats this prefix
		// before the question text.
		sockname_number.setText("[" + qmodel.getStockcode()+ " " + qmodel.getStockname() + "]");
		info_title.setText("[" + qmodel.getStockcode() +  " " + qmodel.getStockname() + "]" + qmodel.getQuestioncontent());
		// An empty questioner becomes "****", which is shown as 游客; any other name is masked by
		// Util.PhonePassToString unless it already contains "****", so a second setData won't mask
		// it twice.
		if ("".equals(qmodel.getQuestioner())) {
			qmodel.setQuestioner("****");
		} else {
			if (!qmodel.getQuestioner().contains("****")) {
				qmodel.setQuestioner(Util.PhonePassToString(qmodel
						.getQuestioner()));
			}

		}
		String q = "****".equalsIgnoreCase(qmodel.getQuestioner()) ? "游客": qmodel.getQuestioner();
		all_question_info_user_reply.setText("股友：" + q);
		all_question_info_timestamp.setText(qmodel.getQeustiontime());
		// The app-wide map records votes made while the process lives (true up, false down). The
		// counts in qmodel come from the intent and may not include that vote, so one is added to
		// the matching counter; praise 5 with true shows 6.
		Map<String, Boolean> ques = WenguApp.getQuestion();
		if (ques.containsKey(qmodel.getId())) {
			if (ques.get(qmodel.getId())) {
				discovery_famous_thumbup_num.setText(qmodel.getPraisenum() + 1
						+ "");
				thumbup_num2.setText(qmodel.getBadnum() + "");
			} else {
				discovery_famous_thumbup_num.setText(qmodel.getPraisenum() + ""); 
				thumbup_num2.setText(qmodel.getBadnum() + 1 + "");
			}

		} else {
			discovery_famous_thumbup_num.setText(qmodel.getPraisenum() + ""); 
			thumbup_num2.setText(qmodel.getBadnum() + ""); 

		}
		// pagenum is still 0 here, so the first comment load asks for page 0 and appends it to the
		// empty adapter.
		getAnswerForServer();
		getDataForServer(false);
	}
 
	/**
	 * 初始化控件
	 */
	public void initView() {
		all_question_content_focus_edittext = (EditText) findViewById(R.id.all_question_content_focus_edittext);
		all_question_content_edittext = (EditText) findViewById(R.id.all_question_content_edittext);
		all_question_top_layout = (LinearLayout) findViewById(R.id.all_question_top_layout);
		all_question_user_review = (TextView) findViewById(R.id.all_question_user_review);
		all_question_content_send = (TextView) findViewById(R.id.all_question_content_send);
		driver_line = (TextView) findViewById(R.id.driver_line);
		driver_line1 = (TextView) findViewById(R.id.driver_line1);
		listView = (CListView) findViewById(R.id.all_question_listview);
		all_question_content_layout = (RelativeLayout) findViewById(R.id.all_question_content_layout);
		all_question_layout = (RelativeLayout) findViewById(R.id.all_question_layout);
		// The stock row is only shown for ask type 2; tapping it opens the stock screen.
		if (qmodel.getAsktype() != 2) {
			all_question_layout.setVisibility(View.GONE);
		}

		all_question_state_ask = (RelativeLayout) findViewById(R.id.all_question_state_ask);
		all_question_content_focus_layout = (LinearLayout) findViewById(R.id.all_question_content_focus_layout);
		all_question_content_focus_send = (TextView) findViewById(R.id.all_question_content_focus_send);
		sockname_number = (TextView) findViewById(R.id.all_question_name_textview);
		info_title = (TextView) findViewById(R.id.all_question_info_title);// 问题内容
		all_question_info_user_reply = (TextView) findViewById(R.id.all_question_info_user_reply);
		all_question_info_timestamp = (TextView) findViewById(R.id.all_question_info_timestamp);
		all_question_state_title = (TextView) findViewById(R.id.all_question_state_title);
		all_question_state_expert = (TextView) findViewById(R.id.all_question_state_expert);
		all_question_state_timestamp = (TextView) findViewById(R.id.all_question_state_timestamp);
		discovery_famous_thumbup_num = (TextView) findViewById(R.id.discovery_famous_thumbup_num);
		scrollView = (ScrollView) findViewById(R.id.scrollview_layout);
		thumbup_num2 = (TextView) findViewById(R.id.discovery_famous_thumbup_num2);
		dianzan = (ImageView) findViewById(R.id.discovery_famous_thumbup_img);
		diancai = (ImageView) findViewById(R.id.discovery_famous_thumbup_img2);
		ref = (ImageView) findViewById(R.id.jiantou_ref);
		layout = (LinearLayout) findViewById(R.id.layout);
		zan_layout = (LinearLayout) findViewById(R.id.zan_layout);
		anser_layout = (RelativeLayout) findViewById(R.id.all_question_state_layout);
 		anser_layout_pressbar = (RelativeLayout) findViewById(R.id.all_question_state_layout_pressbar);
 		bar = (ProgressBar) findViewById(R.id.all_question_pressbar);
	}

	/**
	 * 设置监听事件
	 */
	public void setOnclickListener() {
		// Pull-to-load-more drives paging through onLoadMore; pull-to-refresh is off, and
		// refreshing goes through the arrow button instead.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		all_question_content_edittext.setOnClickListener(this);
		all_question_layout.setOnClickListener(this);
		all_question_state_ask.setOnClickListener(this);
		all_question_content_send.setOnClickListener(this);
		all_question_content_focus_send.setOnClickListener(this);
		diancai.setOnClickListener(this);
		dianzan.setOnClickListener(this);
		ref.setOnClickListener(this);
	}

	// 点击事件的处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button takes the same path as Back, so it also leaves compose mode first.
		switch (item.getItemId()) {
		case android.R.id.home:
			setBackClick();

			break;
		}
		return false;
	}


	/**
	 * 显示软键盘
	 */
	public void topKeyWord() {

		// Called after the compose field has requested focus, so the keyboard opens on that field.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(
			      INPUT_METHOD_SERVICE); 
			  inputManager.showSoftInput(
			    all_question_content_focus_edittext, 0);
 
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.all_question_content_focus_send:
			// Returns to the reading layout first, copying the typed text into the collapsed
			// field, and then validates it.
			setViewVisibility(true);
			String data1 = "";
			nowdata = TimeUtils.getTime(System.currentTimeMillis() + "");
			// data1 is empty, so the else branch runs: the trimmed compose text must be non-empty,
			// otherwise a toast is shown and nothing is sent.
			if (!"".equals(data1)) {
				long msc = TimeUtils.countTime(nowdata, data1);
				if (msc >= 30) {
					if (!"".equals(all_question_content_focus_edittext.getText()
							.toString().trim())) {
						sendComment();

					} else {
						Toast.makeText(mActivity, "对不起，内容不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					DialogUtil.submitQuestionErrorDialog(mActivity);
				}
			} else {
				if (!"".equals(all_question_content_focus_edittext.getText()
						.toString().trim())) {
					sendComment();
				} else {
					Toast.makeText(mActivity, "对不起，内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.all_question_layout:// 点击股票
			intent = new Intent(mActivity, StockInfoActivity.class);
			// The first digit picks the exchange prefix: 6 gives "sh600036" from "600036", 0 to 3
			// give "sz000001" from "000001", and other digits leave the code unchanged. A code
			// that is empty or doesn't start with a digit throws here.
			int number = Integer.valueOf(qmodel.getStockcode().substring(0, 1));
			String soce = qmodel.getStockcode();
			switch (number) {
			case 6:
				soce = "sh" + soce;
				break;
			case 3:
			case 2:
			case 1:
			case 0:
				soce = "sz" + soce;
				break;
			}
			intent.putExtra("stockCode", soce);
			mActivity.startActivity(intent);
			break;
		case R.id.all_question_state_ask:// 点击追问
			intent = new Intent(mActivity, QuestionTabActivity.class);
			// answer is set only after the answer load returns at least one answer.
			intent.putExtra("pid", answer.getInvestmentadviserid());// question_expert_id
			intent.putExtra("pname", answer.getName());// question_expert_name
			startActivity(intent);
			break;
		case R.id.discovery_famous_thumbup_img:
			// "1" is sent as the up-vote action type and "-1" as the down-vote; commitZan uses the
			// same value to pick which counter to raise.
			dianZan("1");
			break;
		case R.id.discovery_famous_thumbup_img2:
			dianZan("-1");
			break;
		case R.id.all_question_content_edittext:
			setViewVisibility(false);
			break;
		// Reads the compose field rather than the collapsed one; both hold the same text because
		// setViewVisibility copies it whenever the mode changes.
		case R.id.all_question_content_send:
			String data = "";
			nowdata = TimeUtils.getTime(System.currentTimeMillis() + "");
			if (!"".equals(data)) {
				long msc = TimeUtils.countTime(nowdata, data);
				if (msc >= 30) {
					if (!"".equals(all_question_content_focus_edittext.getText()
							.toString().trim())) {
						sendComment();

					} else {
						Toast.makeText(mActivity, "对不起，内容不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					DialogUtil.submitQuestionErrorDialog(mActivity);
				}
			} else {
				if (!"".equals(all_question_content_focus_edittext.getText()
						.toString().trim())) {
					sendComment();
				} else {
					Toast.makeText(mActivity, "对不起，内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.jiantou_ref:
			// The arrow's animation is cleared in onPostExecute of whichever load finishes; a
			// refresh reloads the answer and replaces the comments from page 0.
			Util.startAnim(ref,this);
			getAnswerForServer();
			getDataForServer(true);
			break;
		}
	}

	public void dianZan(String type) {
		// A missing entry defaults to true, which means no vote has been recorded; a successful
		// vote stores false, so a second vote on the same question is refused even after a
		// restart.
		boolean iszan = sp.getBoolean(qmodel.getId(), true);
		if (iszan) {
			if(qmodel != null && qmodel.getId() != null){
				commitZan(type);
			}else{
				Toast.makeText(mActivity, "对不起，专家回答之后才可以点赞", Toast.LENGTH_SHORT).show();
			}
		} else {

			Toast.makeText(mActivity, "对不起，每个问题只能点赞一次", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * 显示控件的位置
	 * 
	 * @param isVisiable
	 */
	public void setViewVisibility(boolean isVisiable) {
		// true restores the reading layout and hides the compose box; false does the reverse,
		// moves focus to the compose field and opens the keyboard.
		if (isVisiable) {
			all_question_content_edittext.setVisibility(View.VISIBLE);// 顶部自己的留言
			all_question_top_layout.setVisibility(View.VISIBLE);
			all_question_user_review.setVisibility(View.VISIBLE);// 留言
			driver_line.setVisibility(View.VISIBLE);// 线
			driver_line1.setVisibility(View.VISIBLE);// 线
			listView.setVisibility(View.VISIBLE);// 评论的列表
			scrollView.setVisibility(View.VISIBLE);
			all_question_content_layout.setVisibility(View.VISIBLE);
			all_question_content_focus_layout.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			// The vote row comes back only after an answer has been shown, matching what
			// getAnswerForServer shows.
			if(islook){
				zan_layout.setVisibility(View.VISIBLE);
			}
			all_question_content_focus_send.setVisibility(View.GONE);
			all_question_content_edittext
					.setText(all_question_content_focus_edittext.getText());
			// Keeping the collapsed field non-focusable makes a tap reach onClick, which opens
			// compose mode instead of typing in place.
			all_question_content_edittext.setFocusable(false);
			all_question_content_edittext.setSelection(all_question_content_edittext.getText().length());
		} else {
			all_question_content_focus_layout.setVisibility(View.VISIBLE);
			all_question_content_focus_edittext.setFocusable(true);
			all_question_content_focus_edittext.setFocusableInTouchMode(true);
			all_question_content_focus_edittext.requestFocus();
			all_question_content_edittext.setVisibility(View.GONE);
			all_question_top_layout.setVisibility(View.GONE);
			all_question_user_review.setVisibility(View.GONE);
			driver_line.setVisibility(View.GONE);
			driver_line1.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			zan_layout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			all_question_content_focus_send.setVisibility(View.VISIBLE);
			all_question_content_layout.setVisibility(View.GONE);
			// The text goes the other way here, so a draft survives switching modes in both
			// directions.
			all_question_content_focus_edittext.setText(all_question_content_edittext.getText());
			all_question_content_edittext.setFocusable(false);
			all_question_content_focus_edittext.setSelection(all_question_content_focus_edittext.getText().length());
			topKeyWord();
		}

	}

	private void hideSoftInputMode(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for every key-up, so all key-up events are consumed here and Back goes only
		// through setBackClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBackClick();
		}
		return true;
	}

	public void setBackClick() {
		// Focus on the compose field means compose mode is open; Back then closes it and hides the
		// keyboard instead of leaving the screen.
		if (all_question_content_focus_edittext.isFocused()) {
			all_question_content_focus_layout.setVisibility(View.GONE);
			setViewVisibility(true);
			Util.hideSoftKeyb(mActivity, all_question_content_focus_edittext);
		} else {
			finish();
		}
	}
	
	/**
	 * Left empty because pull-to-refresh is disabled in setOnclickListener.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// isref false requests page pagenum and appends the result to the list.
		getDataForServer(false);
	}

	// 提交专家点赞点彩
	private AsyncTask<Integer, Integer, String> asyncTaskZan;
	
	public void commitZan(final String type) {
		// Runs the vote request in the background; the loading dialog blocks the screen until
		// onPostExecute dismisses it.
		asyncTaskZan = new AsyncTask<Integer, Integer, String>() {
			private HKDialogLoading dialogLoading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				 dialogLoading = new HKDialogLoading(IssuesInfoActivity.this,
						R.style.HKDialog);
				dialogLoading.show();
			}
			@Override
			protected String doInBackground(Integer[] objects) {
				Map<String, String> requestParams = new HashMap<String, String>();
				DeviceInfo info = DeviceInfo.instance(mActivity);
				requestParams.put("actiontype", type);
				requestParams.put("androidid", info.imei);
				requestParams.put("questionid", qmodel.getId());
				requestParams.put("channel", DeviceInfo.instance(mActivity).channel);

				// Named {:key} placeholders in the template are filled from requestParams by
				// UrlHelper; the device IMEI is sent as androidid.
				String url = UrlHelper.buildUrlWithNameParams(
						"http://api.stockqa.example/api/question/assessquestion"
								+ "?questionid={:questionid}&actiontype={:actiontype}&androidid={:androidid}&channel={:channel}&userid={:userid}",
						requestParams, mActivity);
				// The response is returned through convert, which passes the raw body through
				// unchanged, so it arrives as a JSON string.
				return (String) DataAccessService.getObject(mActivity, url, "utf-8",
						true, IssuesInfoActivity.this, true);
			}

			@Override
			protected void onPostExecute(String  model) {
				if(dialogLoading != null){
					dialogLoading.dismiss();
				}
				if (mActivity != null) {
					try {
						JSONObject josnObj;
						josnObj = new JSONObject(model);
						// On success the counter shown on screen is parsed and raised by one ("6"
						// becomes "7"), which relies on setData having written a plain integer
						// there.
						if(josnObj.getInt("code")==VerifiBackCodeUtils.BACK_SUCCESS){
							// Written with commit, synchronously, before the counters change, so
							// the once-per-question rule holds.
							sp.edit().putBoolean(qmodel.getId(), false).commit();
							
							if("1".equalsIgnoreCase(type)){
								int   n = Integer.valueOf(discovery_famous_thumbup_num.getText().toString());
								n++;
								discovery_famous_thumbup_num.setText(n+"");
								
								// Recording the vote in the app map lets setData add it to the
								// intent counts when the question is opened again.
								WenguApp.getQuestion().put(qmodel.getId(),true);
							}else{
								int   n = Integer.valueOf(thumbup_num2.getText().toString());
								n++;
								thumbup_num2.setText(n+"");
								
								WenguApp.getQuestion().put(qmodel.getId(),false);
							}
							Toast.makeText(mActivity, "提交成功",
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mActivity, "对不起，提交失败",   Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(mActivity, "对不起，提交失败",   Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		asyncTaskZan.execute(0);
	}

	// 提交评论
	private String nowdata;
	private AsyncTask<Integer, Integer, String> asyncTask;
	public void sendComment() {
		// The text is read on the main thread before the task starts, so doInBackground never
		// touches a view.
		final String content = all_question_content_focus_edittext.getText()
				.toString().trim();
		asyncTask = new AsyncTask<Integer, Integer, String>() {
			HKDialogLoading load = null;

			@Override
			protected void onPreExecute() {
				load = new HKDialogLoading(mActivity, R.style.HKDialog);
				load.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Integer... args) {
				RequestParams params = new RequestParams();
				// 问题ID
				params.put("questionid", qmodel.getId());
				// 评论
				params.put("comment", content);
				// 用户ID
				params.put("userid", sp.getString("user_id", ""));
				// 来源渠道
				params.put("channel", DeviceInfo.instance(mActivity).channel);
				// Posts the comment as form parameters; the last argument differs from the vote
				// request's getObject call.
				return (String) DataAccessService.postObject(mActivity,
						params,
						"http://api.stockqa.example/api/comment/savecomment",
						"utf-8", true, IssuesInfoActivity.this,false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (load != null) {
					load.dismiss();
				}
				try {
					JSONObject json = new JSONObject(result);
					final int code = json.getInt("code");
					// InvalidCode decides through the callback whether handling goes on (isrun);
					// only then are the success and failure toasts shown.
					new VerifiBackCodeUtils().InvalidCode(code, new VerifiBackCodeUtils.Invalid(){
						@Override
						public void invalid(boolean isrun) {
							if(isrun){
								if (code == VerifiBackCodeUtils.BACK_SUCCESS) {
									// On success both fields are cleared and the comments reload
									// from page 0, so the new comment is shown.
									all_question_content_focus_edittext.setText(null);
									all_question_content_edittext.setText(null);
									Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
									getDataForServer(true);
								} else {
									Toast.makeText(mActivity, "提交失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}, mActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		asyncTask.execute(0);
	}

	private AsyncTask<Integer, Integer, AnswerModelObj> asyncTaskAnswer;

	@Override
	public Object convert(String s) {
		return s;
	}

	/**
	 * Loads the answer. The answer area and vote row are hidden while loading. Only the first
	 * answer is shown, and the answer field keeps it for the follow-up question button.
	 */
	private void getAnswerForServer() {
		  
		asyncTaskAnswer = new AsyncTask<Integer, Integer, AnswerModelObj>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				// The answer area and vote row stay hidden unless this load shows an answer, so a
				// refresh that finds none leaves them hidden.
				anser_layout.setVisibility(View.GONE);
				zan_layout.setVisibility(View.GONE);
 				anser_layout_pressbar.setVisibility(View.VISIBLE);
			}

			@Override
			protected AnswerModelObj doInBackground(Integer[] args) {
				return AnswerModelObj.QuestionForList(qmodel.getId(),
						mActivity);
			}

			@Override
			protected void onPostExecute(final AnswerModelObj model) {
				anser_layout_pressbar.setVisibility(View.GONE);
				ref.clearAnimation();
				if(model != null){
					if(model.getaModels() != null){
						if(model.getaModels().size() > 0){
							// answer is only overwritten when the list is non-empty, so the
							// previous answer stays in place after an empty result.
							answer = model.getaModels().get(0);
						}
					}
				}
				// A null model is passed on as code 0.
				new VerifiBackCodeUtils().InvalidCode(model == null ? 0 : model.getCode(), new VerifiBackCodeUtils.Invalid() {
					@Override
					public void invalid(boolean isrun) {
						if(isrun){
							if (mActivity != null) {
								if(model.getaModels() != null && model.getaModels().size() > 0){
									anser_layout.setVisibility(View.VISIBLE);
									zan_layout.setVisibility(View.VISIBLE);
									// From here on, leaving compose mode also restores the vote
									// row.
									islook = true;
									all_question_state_title.setText(model.getaModels().get(0).getAnswercontent());
									all_question_state_expert.setText("专家："+model.getaModels().get(0).getName());
									all_question_state_timestamp.setText(model.getaModels().get(0).getAnswertime());
								}
							}
						}
					}
				}, mActivity);
			}
		};
		asyncTaskAnswer.execute(0);
	}

	private AsyncTask<Integer, Integer, CommentModelObj> asyncTaskComment;

	/**
	 * Loads one page of comments. pagenum is the page requested and counts the pages appended so
	 * far. With isref true the page resets to 0 and the list is replaced; otherwise the result is
	 * appended. Either way pagenum then moves on by one.
	 */
	private void getDataForServer(final boolean isref) {
		
		asyncTaskComment = new AsyncTask<Integer, Integer, CommentModelObj>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				// A refresh always starts again from page 0.
				if(isref){
					pagenum = 0;
				}
				
				// Before the first load, load-more stays off until the result shows whether more
				// pages may follow.
				if(pagenum == 0 && !isref){
					listView.setPullLoadEnable(false);
				}
				
 				// The list is hidden while loading; onPostExecute shows it again whatever the
 				// result.
 				listView.setVisibility(View.GONE);
				bar.setVisibility(View.VISIBLE);
			}

			@Override
			protected CommentModelObj doInBackground(Integer[] args) {
				return CommentModelObj.commentForList(qmodel.getId(),
						pagenum + "", mActivity);
			}

			@Override
			protected void onPostExecute(final CommentModelObj model) {
				bar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				ref.clearAnimation();

				if (listView != null) {
					// Ends any pull indicator the list is showing, whether or not the load
					// succeeded.
					listView.stopLoadMore();
					listView.stopRefresh();
				}
				
				if (model != null) {
					new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
						
						@Override
						public void invalid(boolean isrun) {
							if(isrun){
								if (mActivity != null) {
									DebugUtils.println("44  " + model.getComments().size());
									// Pages are taken to hold 20 comments: 20 or more keeps
									// load-more on, fewer (say 7) marks the last page and turns it
									// off.
									if(model.getComments().size() >= 20){
										listView.setPullLoadEnable(true);
									}else{
										listView.setPullLoadEnable(false);
									}
									if (!isref) {
										adapter.addAll(model.getComments());
										// pagenum advances only after a successful load, so a
										// failed load-more asks for the same page again; after a
										// refresh page 0 is loaded and the next load-more asks for
										// page 1.
										pagenum ++;
									} else {
										adapter.reset(model.getComments());
										pagenum ++;
									}

								}
							}
						}
					}, mActivity);
				}

			}
		};
		asyncTaskComment.execute(0);
	}

	@Override
	protected void onPause() {
		// The analytics session pause and resume calls follow the activity lifecycle in matching
		// pairs.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) on each started task means AsyncTask calls onCancelled instead of
		// onPostExecute, so no finished request updates the views of a destroyed screen.
		if(asyncTask != null){
			asyncTask.cancel(true);
		}
		
		if(asyncTaskAnswer != null){
			asyncTaskAnswer.cancel(true);
		}
		if(asyncTaskComment != null){
			asyncTaskComment.cancel(true);
		}
		if(asyncTaskZan != null){
			asyncTaskZan.cancel(true);
		}
	}
}
