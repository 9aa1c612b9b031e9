/*
 * Searches as the user types and shows matches in one list, in one of two modes chosen by the
 * "isspecial" intent extra: local stock suggestions through SimpleStockModel.suggest, or a server
 * search through CollectModelObj.searchList. Text changes, the search icon and the custom
 * keyboard's OK key each start an AsyncTask for the active mode, which fills that mode's adapter
 * and reveals the list and divider. Adding a stock first loads its full StockModel into a shared
 * field, then addStock sends a save request with that stock's latest price and records successful
 * adds in the local DBManager. onDestroy cancels the two tasks held in fields and closes the
 * database.
 */
package net.talvoria.wengu.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.CollectModelObj;
import net.talvoria.wengu.model.SimpleStockModel;
import net.talvoria.wengu.model.StockModel;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.MyCollectAdapter;
import net.talvoria.wengu.ui.adapter.QuestionSearchStockAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.KeyBoardView;
import net.talvoria.wengu.utils.DebugUtils;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Question_SearchStockActivity extends BasicActivity implements
		IObjectConvert {

	private ListView lvStockList;
	protected SharedPreferences sp;
	private TextView imgSearch,drive_line;
	private EditText edtSearchText;
	private QuestionSearchStockAdapter searchStockAdapter;
	/**
	 * Written by loadStockData's background thread and read by addStock for the latest price;
	 * addStock starts only after loadStockData has seen it non-null.
	 */
	protected StockModel stockModel;
	private List<SimpleStockModel> modes;
	private KeyBoardView mKeyBoardView;
	private MyCollectAdapter adapter;
	private DBManager dbManager;
	private LinearLayout llMainLayout;
	/**
	 * Read once from the intent in onCreate; when true every search path goes to the server search
	 * and the list uses MyCollectAdapter instead of QuestionSearchStockAdapter.
	 */
	private boolean isspecial;
	/**
	 * Only these two tasks are held in fields, so they are the ones onDestroy can cancel; the
	 * suggestion and stock-load tasks are local variables.
	 */
	private AsyncTask<Integer, Integer, CollectModelObj> asyncTasksearch;
	private AsyncTask<Integer, Integer, String> asyncTask;

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("Question_SearchStockActivity");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("Question_SearchStockActivity");
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.hideActionBar(this);
		setContentView(R.layout.question_search_layout);
		searchStockAdapter = new QuestionSearchStockAdapter(this);
		dbManager = new DBManager(this);
		adapter = new MyCollectAdapter(this);
		
		// Defaults to false, so a caller that sets no extra gets the stock suggestion mode.
		isspecial = getIntent().getBooleanExtra("isspecial", false);
		sp = PrefsUtil.get(this);
		imgSearch = (TextView) findViewById(R.id.search_icon_img);
		lvStockList = (ListView) findViewById(R.id.search_result_listview);
		drive_line=(TextView) findViewById(R.id.drive_line);
		edtSearchText = (EditText) findViewById(R.id.search_edit_view);
		llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
		// Tapping the field toggles the custom keyboard popup rather than opening the system input
		// method.
		edtSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toShowKeyBoard();
			}
		});

		if (isspecial) {
			edtSearchText.setHint("题材概念/市场消息");
		}

		edtSearchText.addTextChangedListener(new TextWatcher() {
					@Override
					       public void onTextChanged(CharSequence s, int start, int before, int count) {
					      }

					@Override
					     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					     }

					@Override
					    public void afterTextChanged(Editable s) {
						// Each edit searches with issub false, so an empty result stays silent
						// while typing; every keystroke starts its own task.
						if (!isspecial) {
							searchStock(false);
						} else {
							getDataForServer(false);
						}
					     }
				});

		edtSearchText.setFocusable(true);
		edtSearchText.setFocusableInTouchMode(true);
		edtSearchText.requestFocus();
		llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
		// Shows the keyboard popup 500 ms after onCreate; the popup is placed using llMainLayout's
		// height as read at that moment.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				toShowKeyBoard();
			}
		}, 500);

		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows the search error dialog instead of searching; otherwise issub
				// is true, so a search that finds nothing reports it with a dialog.
				if(edtSearchText.getText().toString().equals("")){
					DialogUtil.showSearchErrorDialog(Question_SearchStockActivity.this);
				}else{
					if (!isspecial) {
						searchStock(true);
					} else {
						getDataForServer(true);
					}
				}
			}
		});

		// The adapter must match the mode, because searchStock refreshes searchStockAdapter while
		// getDataForServer resets adapter.
		if (!isspecial) {
			lvStockList.setAdapter(searchStockAdapter);
		} else {
			lvStockList.setAdapter(adapter);
		}

	}

	/**
	 * Looks up suggestions for the field's current text off the UI thread; issub is true only from
	 * the search icon, and only then does an empty result show the submit error dialog.
	 */
	private void searchStock(final boolean issub) {
	    AsyncTask<Integer, Integer, List> asyncTask = new AsyncTask<Integer, Integer, List>() {

			@Override
			protected List doInBackground(Integer[] params) {
				return SimpleStockModel.suggest(
						edtSearchText.getText().toString(),Question_SearchStockActivity.this);
			}

			@Override
			protected void onPostExecute(List datas) {
				// A null or empty result leaves whatever list was shown before unchanged.
				if (datas != null && datas.size() > 0) {
					lvStockList.setVisibility(View.VISIBLE);
					drive_line.setVisibility(View.VISIBLE);
					searchStockAdapter.refresh(datas);
					
				} else {
					if (issub) {
						DialogUtil.submitQuestionErrorDialog(Question_SearchStockActivity.this);
					} 
				}
			}

		};
		asyncTask.execute();
	}

	public void submitSelectedStockList(SimpleStockModel mode) {
		loadStockData(mode);
	}

	/**
	 * Fetches the full stock record by code in the background; the returned 0 carries nothing, and
	 * onPostExecute checks the shared stockModel field instead.
	 */
	private void loadStockData(final SimpleStockModel stock) {
		AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer[] params) {
				stockModel = StockModel.getStockByCode(stock.getCode(), Question_SearchStockActivity.this);
				return 0;
			}

			@Override
			protected void onPostExecute(Integer datas) {
				if (stockModel != null) {
					addStock(stock);
				} else {
					Toast.makeText(Question_SearchStockActivity.this, "对不起，添加失败", Toast.LENGTH_SHORT).show();
				}
			}

		};
		asyncTask.execute();
	}

	// Creates the custom keyboard popup on first use, afterwards toggles it
	private void toShowKeyBoard() {
		if (mKeyBoardView == null) {
			mKeyBoardView = new KeyBoardView(this, edtSearchText);
			mKeyBoardView.setAnimationStyle(R.style.popwin_anim_style);
			mKeyBoardView.setBackgroundDrawable(getResources().getDrawable(
					R.color.all_black));
			mKeyBoardView.setOutsideTouchable(false);
			mKeyBoardView
					.setKeyBoardListener(new KeyBoardView.KeyBoardListener() {
						@Override
						public void keyBoardOk() {
							if(edtSearchText.getText().toString().equals("")){
								DialogUtil.showSearchErrorDialog(Question_SearchStockActivity.this);
							}else{
								if(!isspecial){
									searchStock(false);
								}else{
									getDataForServer(false);
								}
							}
						}
					});

			mKeyBoardView.setWidth(LayoutParams.MATCH_PARENT);
			mKeyBoardView.setHeight(LayoutParams.WRAP_CONTENT);
			// Anchored to llMainLayout with horizontal centring and a y offset equal to that
			// layout's height.
			mKeyBoardView
					.showAtLocation(llMainLayout, Gravity.CENTER_HORIZONTAL, 0,
							llMainLayout.getHeight());
		} else {
			// The system soft keyboard is hidden in both branches so it never shows alongside the
			// popup.
			if (mKeyBoardView.isShowing()) {
				hideSoftInputMode(edtSearchText);
				mKeyBoardView.dismiss();
			} else {
				hideSoftInputMode(edtSearchText);
				mKeyBoardView.showAtLocation(llMainLayout,
						Gravity.CENTER_HORIZONTAL, 0, llMainLayout.getHeight());
			}
		}
	}

	/**
	 * HIDE_NOT_ALWAYS asks the input method manager to hide the keyboard unless the user
	 * explicitly opened it.
	 */
	private void hideSoftInputMode(EditText editText) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Runs the server search for the field's text; a non-null result passes its code through
	 * VerifiBackCodeUtils.InvalidCode, and the list is shown only when that callback reports isrun
	 * true.
	 */
	private void getDataForServer(final boolean issub) {
		asyncTasksearch = new AsyncTask<Integer, Integer, CollectModelObj>() {
			@Override
			protected CollectModelObj doInBackground(Integer[] objects) {
				return CollectModelObj.searchList(edtSearchText.getText().toString(),
						Question_SearchStockActivity.this);
			}

			@Override
			protected void onPostExecute(final CollectModelObj model) {
				if (model != null) {
					new VerifiBackCodeUtils().InvalidCode(model.getCode(),
							new VerifiBackCodeUtils.Invalid() {
								@Override
								public void invalid(boolean isrun) {
									if (isrun) {
										if (Question_SearchStockActivity.this != null) {
											// An empty list always shows the error dialog,
											// whatever issub is; only a null result depends on
											// issub.
											if (model.getCm().size() > 0) {
												adapter.reset(model.getCm());
												lvStockList.setVisibility(View.VISIBLE);
												drive_line.setVisibility(View.VISIBLE);
											} else {
												DialogUtil.submitQuestionErrorDialog(Question_SearchStockActivity.this);
											}
										}
									}
								}
							}, Question_SearchStockActivity.this);
				} else {
					if (issub) {
						DialogUtil.submitQuestionErrorDialog(Question_SearchStockActivity.this);
					} 
				}
			}
		};
		asyncTasksearch.execute(0);
	}

	/**
	 * Saves the stock to the user's list on the server while a loading dialog is shown, then
	 * reports the outcome with a toast.
	 */
	private void addStock(final SimpleStockModel stock) {
		asyncTask = new AsyncTask<Integer, Integer, String>() {
			private HKDialogLoading dialogLoading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialogLoading = new HKDialogLoading(
						Question_SearchStockActivity.this, R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			protected String doInBackground(Integer[] objects) {
				// Each key fills the matching {:name} placeholder in the URL template below;
				// fields with no value here are sent as empty strings.
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("stakeprice", "");
				// With no logged-in user the userid is sent as an empty string.
				requestParams.put("userid",WenguApp.getCurrUserModel() == null ? "": WenguApp.getCurrUserModel().getId());
				requestParams.put("id", "");
				requestParams.put("stockcode", stock.getCode());
				requestParams.put("stockname", stock.getName());
				requestParams.put("hasstake", "");
				// Concatenating with "" turns the latest price from stockModel into text.
				requestParams.put("stockprice",
						stockModel.getZuixinjia() + "");
				String url = UrlHelper
						.buildAPIUrlWithNameParams(
								"/api/my/savemystock?userid={:userid}&id={:id}&stockcode={:stockcode}"
										+ "&stockname={:stockname}&hasstake={:hasstake}&stakeprice={:stakeprice}&stockprice={:stockprice}"
										+ "&androidid={:androidid}",
								requestParams,
								Question_SearchStockActivity.this);
				// Passes this activity as the IObjectConvert, whose convert returns the response
				// text unchanged, so the result is the raw JSON string.
				return (String) DataAccessService.getObject(Question_SearchStockActivity.this, url, "utf-8", true,
						Question_SearchStockActivity.this, true);
			}

			@Override
			protected void onPostExecute(String model) {
				// The loading dialog is dismissed before parsing, so it closes whatever the
				// response holds.
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				DebugUtils.println("结果：" + model);
				try {
					JSONObject json = new JSONObject(model);
					// Only the success code writes the stock to the local DB; code 2 means the
					// stock is already in the list, and any other code shows the failure toast.
					if (json.getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS) {
						Toast.makeText(Question_SearchStockActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						dbManager.addStockZixuan(stock.getCode(), stock.getName());
					} else if (json.getInt("code") == 2) {
						Toast.makeText(Question_SearchStockActivity.this, "对不起，不能重复添加", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Question_SearchStockActivity.this, "对不起，添加失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A response that cannot be parsed is only logged, and the user sees no toast.
					e.printStackTrace();
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Identity conversion, so DataAccessService hands back the response body as received.
	 */
	@Override
	public String convert(String jsonStr) {
		return jsonStr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled: it closes the keyboard popup if that is showing,
		// otherwise it finishes the activity, and in both cases it consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (mKeyBoardView != null && mKeyBoardView.isShowing()) {
				mKeyBoardView.dismiss();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with true interrupts a running background request; onPostExecute is not
		// called for a cancelled task.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		if (asyncTasksearch != null){
			asyncTasksearch.cancel(true);
		}
		// Closes the DBManager opened in onCreate, after the tasks that may still write to it have
		// been cancelled.
		if (dbManager != null) {
			dbManager.closeDB();
		}

	}
}
