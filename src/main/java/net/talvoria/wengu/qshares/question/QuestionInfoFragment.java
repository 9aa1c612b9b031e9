/*
 * Builds and submits a question form that collects a stock code, an optional expert, the question
 * text and, for visitors without a stored user_id, a captcha whose image is fetched in the
 * background. Arguments read in onCreate (position, pid, pname, scode) drive onCreateView, which
 * binds every view before onActivityCreated and onResume touch them. On submit, onClick checks the
 * inputs. For position 1 it then resolves the stock code to a name in loadStockData; other
 * positions use a fixed label. Either way it calls sendQuestion, which posts the question and
 * handles the reply code. The task fields and the DBManager are released in onDestroyView.
 */
package net.talvoria.wengu.qshares.question;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.bean.QuestionBean;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.StockModel;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.TabHostUtil;
import net.talvoria.wengu.tools.util.TimeUtils;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.activity.Question_SearchStockActivity;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建问题的Fragmenr
 * 
 */
public class QuestionInfoFragment extends BasicFragment implements
		View.OnClickListener, IObjectConvert {

	/**
	 * Activity captured in onCreate and used for dialogs, toasts and background calls; it is null
	 * before onCreate runs.
	 */
	private Activity mActivity;

	private EditText stockEditText;
	private EditText expertIdEditText;
	private EditText contentEditText;

	private RelativeLayout expertLayout;
	// 股票代码
	private RelativeLayout question_stockid_layout;

	private RelativeLayout questionLayout;

	private TextView questionSubmit;

	private TextView expert_tv;

	private TextView quick_question_tv;

	private ImageView tishi_image;
	private ImageView tishi_image2;

	private LinearLayout protem_layout;
	private LinearLayout protem_layout2;
	private LinearLayout question_content_layout;

	/**
	 * Expert id from the "pid" argument; sendQuestion sends it when the expert label is no longer
	 * the random-pick placeholder.
	 */
	private String expertid = null;

	private String pname;
	private String scode;
	public int type = 0;

	// DB操作类
	private DBManager dbManager;

	/**
	 * Question kind, also sent as asktype: 1 asks about a stock and needs a code, 2, 3 and 4 send
	 * the fixed labels chosen in onClick.
	 */
	private int position;

	private SharedPreferences sp;

	private TextView stockcode_tishi;
	/**
	 * Set when the content area is tapped, and 0 if it never was; sendQuestion sends the time
	 * between it and datatime.
	 */
	private long firsttime;
	/**
	 * Set on each submit that passes validation, as the end of the timing started by firsttime.
	 */
	private long datatime;

	private LinearLayout code_layout;
	private ImageView codeimage;
	private TextView ref_code;
	private EditText code_content;

	private DisplayImageOptions picOptions;
	private ImageLoader imageloader;

	/**
	 * 判断是否显示StockID的标志
	 */
	private boolean isShowStock;

	private String nowdata;

	/**
	 * Only isShowStock is set here, while onCreate reads position, pid, pname and scode from
	 * getArguments(), so the caller must also call setArguments or onCreate fails on a null
	 * bundle.
	 */
	public static QuestionInfoFragment newInstance(boolean isShowStock) {
		QuestionInfoFragment fragment = new QuestionInfoFragment();
		fragment.isShowStock = isShowStock;
		return fragment;
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("QuestionInfoFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		// A visitor (empty user_id) sees the captcha row and gets a fresh image on every resume,
		// not only the first time.
		MobclickAgent.onPageStart("QuestionInfoFragment");
		String uid = sp.getString("user_id", "");
		if ("".equals(uid) || uid == null) {
			code_layout.setVisibility(View.VISIBLE);
			refCode();
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		sp = PrefsUtil.get(mActivity);
		Bundle bundle = getArguments();
		imageloader = ImageLoader.getInstance();
		this.picOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		// Initialises the shared ImageLoader with default settings every time the fragment is
		// created.
		imageloader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// getInt returns 0 when "position" is absent, which matches none of the kinds 1 to 4.
		position = bundle.getInt("position");
		expertid = bundle.getString("pid");
		pname = bundle.getString("pname");
		scode = bundle.getString("scode");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views bound there are already set when their visibility
		// is chosen here.
		if (isShowStock) {
			stockEditText.setVisibility(View.VISIBLE);
			question_stockid_layout.setVisibility(View.VISIBLE);
		} else {
			stockEditText.setVisibility(View.GONE);
			question_stockid_layout.setVisibility(View.GONE);
		}
		questionSubmit.setOnClickListener(this);
		expertLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Opened with the view, as onDestroyView closes it with the view.
		dbManager = new DBManager(mActivity);
		View view = inflater.inflate(R.layout.question_info_fragment_layout,
				null);
		stockEditText = (EditText) view
				.findViewById(R.id.question_stockid_editview);
		// TYPE_NULL keeps the keyboard from opening for the stock field, so a tap reaches onClick,
		// which opens the stock search instead of allowing typing.
		stockEditText.setInputType(InputType.TYPE_NULL);
		expertIdEditText = (EditText) view
				.findViewById(R.id.question_stockid_editview1);
		contentEditText = (EditText) view
				.findViewById(R.id.question_content_editview);
		questionSubmit = (TextView) view
				.findViewById(R.id.question_submit_question_textview);
		questionSubmit.setOnClickListener(this);
		expertLayout = (RelativeLayout) view
				.findViewById(R.id.question_select_expert_layout);

		// 获取 股票代码 布局
		question_stockid_layout = (RelativeLayout) view
				.findViewById(R.id.question_stockid_layout);
		question_stockid_layout.setOnClickListener(this);

		questionLayout = (RelativeLayout) view
				.findViewById(R.id.question_quick_question_layout);
		expert_tv = (TextView) view
				.findViewById(R.id.question_select_expert_tip_textview);
		quick_question_tv = (TextView) view
				.findViewById(R.id.question_quick_question_tip_textview);
		tishi_image = (ImageView) view.findViewById(R.id.tishi_imageview);
		tishi_image.setOnClickListener(this);
		protem_layout = (LinearLayout) view
				.findViewById(R.id.question_erro_protme_layout);

		tishi_image2 = (ImageView) view.findViewById(R.id.tishi_imageview2);

		stockcode_tishi = (TextView) view.findViewById(R.id.stockcode_tishi);
		code_layout = (LinearLayout) view.findViewById(R.id.code_layout);
		codeimage = (ImageView) view.findViewById(R.id.code_image);
		ref_code = (TextView) view.findViewById(R.id.ref_code);
		code_content = (EditText) view.findViewById(R.id.code_content_editview);
		ref_code.setOnClickListener(this);
		tishi_image2.setOnClickListener(this);
		protem_layout2 = (LinearLayout) view
				.findViewById(R.id.question_erro_protme_layout2);

		question_content_layout = (LinearLayout) view
				.findViewById(R.id.question_content_layout);
		question_content_layout.setOnClickListener(this);

		stockEditText.setOnClickListener(this);
		// Without a name the expert label keeps its layout text, which sendQuestion checks for the
		// random-pick placeholder.
		if (pname != null && !"".equals(pname)) {
			expert_tv.setText(pname);
		}

		if (position == 1 && scode != null) {
			// Drops the two-character exchange prefix, so "sh600000" shows as "600000". Needs at
			// least two characters.
			stockEditText.setText(scode.substring(2, scode.length()));
		}

		// Only stock questions start with the keyboard hidden; the other kinds keep it visible so
		// the text can be typed at once.
		if (position == 1) {
			hideSoftInputMode(contentEditText);
		} else {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		return view;
	}

	private void hideSoftInputMode(EditText editText) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 强制隐藏键盘
	}

	public void setStockCode(String code) {
		// Null or empty codes are ignored, so the field keeps its previous value.
		if (code != null && !"".equals(code)) {
			stockEditText.setText(code);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.question_content_layout:
			// Tapping the text area starts the writing timer and swaps the empty-text prompt back
			// for the input.
			firsttime = System.currentTimeMillis();
			protem_layout2.setVisibility(View.GONE);
			contentEditText.setVisibility(View.VISIBLE);
			break;
		case R.id.question_stockid_layout:
		case R.id.question_stockid_editview:
			protem_layout.setVisibility(View.GONE);
			intent = new Intent(mActivity, Question_SearchStockActivity.class);
			// Started through the activity, so the result reaches the activity's onActivityResult
			// rather than this fragment's.
			mActivity.startActivityForResult(intent,
					ActivityCodeUtil.QUESTIOIN_STOCK_CODE);
			break;
		case R.id.tishi_imageview:
			protem_layout.setVisibility(View.GONE);
			break;
		case R.id.question_select_expert_layout:
			// The expert list comes from the local database; the dialog writes its choice into
			// expert_tv and expertIdEditText.
			DialogUtil.showQuestionDialog(mActivity, true, expert_tv, null,
					dbManager.getExperts(), expertIdEditText);
			break;
		case R.id.question_quick_question_layout:
			// Quick questions are looked up by kind, using position as a string key such as "1".
			DialogUtil.showQuestionDialog(mActivity, false, quick_question_tv,
					dbManager.getQuestions(position + ""), null, contentEditText);
			break;
		case R.id.tishi_imageview2:
			protem_layout2.setVisibility(View.GONE);
			contentEditText.setVisibility(View.VISIBLE);
			break;
		case R.id.ref_code:
			refCode();
			break;
		case R.id.question_submit_question_textview:
			// Checks run in order: captcha for visitors, then question text, then stock code for
			// position 1; the first failure returns.
			String uid = sp.getString("user_id", "");
			if (uid == null || "".equals(uid)) {
				if (code_content.getText().toString() == null
						|| "".equals(code_content.getText().toString())) {
					Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// With empty text and, at position 1, an empty code, both prompts show at once and
			// "代码不能为空" is set as the code prompt.
			if ("".equals(contentEditText.getText().toString().trim())) {
				contentEditText.setVisibility(View.GONE);
				protem_layout2.setVisibility(View.VISIBLE);
				if ("".equals(stockEditText.getText().toString().trim())
						&& position == 1) {
					protem_layout.setVisibility(View.VISIBLE);
					stockcode_tishi.setText("代码不能为空");
				}
				return;
			} else {
				if ("".equals(stockEditText.getText().toString().trim())
						&& position == 1) {
					protem_layout.setVisibility(View.VISIBLE);
					return;
				}
				String data = "";

				datatime = System.currentTimeMillis();
				nowdata = TimeUtils.getTime(System.currentTimeMillis() + "");

				if ("".equals(data)) {
					// Position 1 with a code resolves the stock name first. Position 1 without one
					// has already returned above, so its case does nothing.
					if (position == 1
							&& !"".equals(stockEditText.getText().toString()
									.trim())) {
						loadStockData(stockEditText.getText().toString());
					} else {
						switch (position) {
						case 1:
							break;
						case 2:
							// 表示是问大盘
							sendQuestion("问大盘");
							break;
						case 3:
							// 表示问版块
							sendQuestion("问版块");
							break;
						case 4:
							// 表示问资讯
							sendQuestion("问资讯");
							break;
						}
					}
				} else {

					if (TimeUtils.countTime(nowdata, data) < 30) {
						DialogUtil.submitQuestionErrorDialog(mActivity);
						return;
					} else {

						if (position == 1
								&& !"".equals(stockEditText.getText()
										.toString().trim())) {
							loadStockData(stockEditText.getText().toString());
						} else {
							switch (position) {
							case 1:
								break;
							case 2:
								// 表示是问大盘
								sendQuestion("问大盘");
								break;
							case 3:
								// 表示问版块
								sendQuestion("问版块");
								break;
							case 4:
								// 表示问资讯
								sendQuestion("问资讯");
								break;
							}

						}
					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing for logged-in users; otherwise the bitmap is fetched off the main thread and
	 * set on the image view in onPostExecute, which runs on the main thread.
	 */
	public void refCode() {
		String uid = sp.getString("user_id", "");
		if ("".equals(uid) || uid == null) {
			code_layout.setVisibility(View.VISIBLE);
			AsyncTask<Integer, Integer, Bitmap> asyncTask = new AsyncTask<Integer, Integer, Bitmap>() {
				protected Bitmap doInBackground(Integer... params) {
					return IoUtils.getBitmapFromUrl(
							"https://api.qa-service.example/api/question/verifycode",
							new RequestParams());
				}

				protected void onPostExecute(Bitmap model) {
					codeimage.setImageBitmap(model);
					codeimage.invalidate();
				}
			};
			asyncTask.execute(0);
		}
	}

	/**
	 * Holds the latest lookup so onDestroyView can cancel it; each submit replaces it, so only the
	 * newest is cancelled.
	 */
	private AsyncTask<Integer, Integer, Integer> asyncTaskstock;

	/**
	 * Adds the market prefix from the first digit before the lookup, e.g. "600000" becomes
	 * "sh600000" and "000001" becomes "sz000001"; other first digits are passed with no prefix.
	 */
	private void loadStockData(final String stockCode) {
		asyncTaskstock = new AsyncTask<Integer, Integer, Integer>() {

			private StockModel stockModel;

			@Override
			protected Integer doInBackground(Integer... params) {
				// Integer.valueOf parses the first character, so the code must begin with a digit.
				int number = Integer.valueOf(stockCode.substring(0, 1));
				String soce = stockCode;
				switch (number) {
				case 6:
					soce = "sh" + soce;
					break;
				case 0:
				case 2:
				case 3:
				case 1:
					soce = "sz" + soce;
					break;
				default:
					break;
				}

				stockModel = StockModel.getStockByCode(soce, mActivity);
				return 0;
			}

			protected void onPostExecute(Integer datas) {
				// A found stock sends its name as the question's stock name; a failed lookup shows
				// "代码输入错误" instead.
				if (stockModel != null) {
					// 获取股票信息成功后，用股票名称发送提问
					sendQuestion(stockModel.getName());

				} else {
					protem_layout.setVisibility(View.VISIBLE);
					stockcode_tishi.setText("代码输入错误");
					// Created in onPostExecute on the main thread, so the prompt is hidden on that
					// thread one second (1000 ms) later.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							protem_layout.setVisibility(View.GONE);
						}
					}, 1000);
				}
			}
		};
		asyncTaskstock.execute();
	}

	/**
	 * Holds the latest submit task so onDestroyView can cancel it while a request is still
	 * running.
	 */
	private AsyncTask<Integer, Integer, String> asyncTask;

	/**
	 * 发送提问
	 * 
	 * @param name
	 *            提问的股票名称
	 */
	public void sendQuestion(final String name) {
		// 获取提问的内容

		final String content = contentEditText.getText().toString().trim();

		// 获取股票代码
		final String sorckid = stockEditText.getText().toString().trim();
		// 隐藏键盘
		hideSoftInputMode(contentEditText);
		// The text and code captured above are final copies for the background thread. Some
		// fields, such as the captcha text and the expert hint, are still read inside
		// doInBackground.
		asyncTask = new AsyncTask<Integer, Integer, String>() {
			private String parr;
			HKDialogLoading load = null;

			@Override
			protected void onPreExecute() {
				// The loading dialog is shown on the main thread before the request and dismissed
				// in onPostExecute before the reply is parsed.
				load = new HKDialogLoading(mActivity, R.style.HKDialog);
				load.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Integer... params) {
				DeviceInfo info = DeviceInfo.instance(mActivity);
				RequestParams requestParams = new RequestParams();

				// Read before the branch below so it can serve as the fallback when no pid
				// argument was given.
				String hintExpertId = expertIdEditText.getHint().toString();
				QuestionBean qb = new QuestionBean();
				qb.setAndroidid(info.androidID);
				qb.setAppname(info.appName);
				qb.setAppversion(info.appVersion);
				qb.setAppversioncode(info.appVersionCode);
				qb.setAsktype(position);
				qb.setChannel(info.channel);
				qb.setImei(info.imei);
				qb.setImsi(info.imsi);
				// While the expert label still shows the random-pick placeholder, an empty adviser
				// id is sent. Otherwise the id from the arguments wins, with the hint of
				// expertIdEditText as the fallback.
				if (expert_tv.getText().toString()
						.contains("不选则随机指定")) {
					qb.setInvestmentadviserid("");
				} else {
					qb.setInvestmentadviserid(expertid != null ? expertid : hintExpertId);
				}
				qb.setIp(info.Ip);
				qb.setLoginname(WenguApp.getCurrUserModel() == null ? ""
						: WenguApp.getCurrUserModel().getName());
				qb.setManufacturer(info.manufacturer);
				qb.setOperator(info.Operator);
				qb.setPhone(info.phone);
				qb.setPhoneType(info.phoneType);
				qb.setPwdimei(info.pwdimei);
				qb.setQuestioncontent(content);
				qb.setScreensizeheight(info.screenSizeHeight);
				qb.setScreensizewidth(info.screenSizeWidth);
				qb.setSdkcode(info.SDKCODE);
				qb.setSdkversion(info.SDKVersion);
				// The two millisecond values are passed to TimeUtils.countTime as strings; with
				// firsttime still 0 the span runs from the epoch.
				qb.setSendquestiontime(TimeUtils.countTime(
						firsttime + "", datatime + ""));
				qb.setStockcode(sorckid);
				qb.setStockname(name);
				qb.setCilentcode(code_content.getText().toString());
				qb.setUserid(sp.getString("user_id", ""));
				Gson gson = new Gson();

				try {
					// The bean's Gson JSON is passed through TabHostUtil.encode. If that throws,
					// the exception is printed and parr stays null, so a null "questionparams" is
					// put below.
					parr = TabHostUtil.encode("CHANGEME", gson.toJson(qb));
				} catch (Exception e) {
					e.printStackTrace();
				}
				requestParams.put("questionparams", parr);
				// The captcha text travels twice: inside the encoded bean as cilentcode and as
				// this separate parameter.
				requestParams.put("clientcode", code_content.getText().toString());

				// This fragment is the IObjectConvert, and convert returns the raw response
				// unchanged, which is why the result can be cast to String.
				return (String) DataAccessService.postObjectNopar(mActivity,
						requestParams, "https://api.qa-service.example/api/question/savequestion",
						"utf-8", true, QuestionInfoFragment.this, false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				DebugUtils.println("提交问题： " + result);
				if (load != null) {
					load.dismiss();
				}
				try {
					// A reply that is not JSON or has no integer "code" lands in the outer catch
					// and is only printed, after the dialog is already gone.
					final JSONObject jobj = new JSONObject(result);
					final int code = jobj.getInt("code");
					// The reply code is passed to VerifiBackCodeUtils, and this fragment reacts
					// only when the callback reports isrun as true.
					new VerifiBackCodeUtils().InvalidCode(code,
							new VerifiBackCodeUtils.Invalid() {
								@Override
								public void invalid(boolean isrun) {
									if (isrun) {
										if (code == VerifiBackCodeUtils.BACK_SUCCESS) {
											Toast.makeText(mActivity, "提交成功",
													Toast.LENGTH_SHORT).show();
											// These defaults apply when "data" cannot be read: num
											// and tot are both 1, so a visitor still gets the
											// register dialog.
											int num = 1;
											int tot = 1;
											int poprate = 0;
											try {
												JSONObject obj = jobj
														.getJSONObject("data");
												num = obj.getInt("questionnum");
												poprate = obj.getInt("poprate");
												tot = obj
														.getInt("startpopnum");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											if (sp.getString("user_id", "") == null
													|| "".equals(sp.getString(
															"user_id", ""))) {
												// For visitors only, e.g. startpopnum 3: question 3
												// always shows the dialog, question 5 with poprate
												// 30 shows it when the 0–99 draw is below 30, and
												// question 2 just finishes.
												if (num == tot) {
													DialogUtil
															.userRegisterRDialog(mActivity);
												} else if (num > tot) {
													int s = new Random()
															.nextInt(100);
													if (s < poprate) {
														// 如果比概率小 就显示提示
														DialogUtil
																.userRegisterRDialog(mActivity);
													} else {
														getActivity().finish();
													}
												} else {
													getActivity().finish();
												}
											} else {
												// Logged-in users skip the register prompt and the
												// activity closes at once.
												getActivity().finish();
											}
										} else if (code == VerifiBackCodeUtils.QUESTION_EROO) {
											DialogUtil
													.submitQuestionErrorDialog(mActivity);
										} else {
											// Any other code loads a new captcha image and shows
											// the server's "errors" text.
											refCode();
											try {
												Toast.makeText(mActivity,
														jobj.getString("errors"),
														Toast.LENGTH_SHORT)
														.show();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}, mActivity);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		;
		asyncTask.execute(0);
	}

	@Override
	public Object convert(String s) {
		// Identity conversion, so DataAccessService returns the response body itself as the
		// result.
		return s;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(true) also interrupts a running doInBackground; onPostExecute is then not called,
		// so no UI is touched after the views are gone.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		if (asyncTaskstock != null) {
			asyncTaskstock.cancel(true);
		}
		// Closed and cleared here; onCreateView opens a new one when the view is created again.
		if (dbManager != null) {
			dbManager.closeDB();
			dbManager = null;
		}
	}
}
