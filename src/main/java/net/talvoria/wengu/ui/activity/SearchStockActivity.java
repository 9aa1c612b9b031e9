/*
 * Lets the user search stocks and add them to or remove them from a saved stock list, in one of
 * two modes picked by the "isspecial" intent extra. In normal mode a custom keyboard popup drives
 * input, and each search first reloads the user's saved stocks into the current UserModel, then
 * fetches suggestions into SearchStockAdapter. In special mode the system soft keyboard is used
 * and text changes run a collection search into MyCollectAdapter. Adding a stock first loads its
 * quote, then posts it to the save API, records it in DBManager and reloads the saved list.
 * Background work runs in AsyncTask fields that onDestroy cancels before closing the database.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.CollectModelObj;
import net.talvoria.wengu.model.MyStockModel;
import net.talvoria.wengu.model.MyStockModelObj;
import net.talvoria.wengu.model.SimpleStockModel;
import net.talvoria.wengu.model.StockModel;
import net.talvoria.wengu.model.UserModel;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.MyCollectAdapter;
import net.talvoria.wengu.ui.adapter.SearchStockAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.KeyBoardView;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchStockActivity extends BasicActivity implements
		IObjectConvert {
	private ImageView imgSearch;
	private EditText edtSearchText;
	private ListView lvStockList;
	private SearchStockAdapter searchStockAdapter;
	private MyCollectAdapter adapter;
	private List<SimpleStockModel> modes;
	private LinearLayout llMainLayout;
	private KeyBoardView mKeyBoardView;
	/**
	 * Written by loadStockData's background step and read by addStock for the stockprice
	 * parameter, so addStock is only started after loadStockData has found it non-null.
	 */
	protected StockModel stockModel;
	protected SharedPreferences sp;
	private TextView drive_line;
	/**
	 * Fixed in onCreate from the intent; it picks the keyboard, the list adapter and which search
	 * runs on text change, the search icon and the keyboard OK key.
	 */
	private boolean isspecial;
	/**
	 * Held in fields so onDestroy can cancel them; each new call replaces its field, so only the
	 * latest task of each kind is cancelled.
	 */
	private AsyncTask<Integer, Integer, String> asyncTask, asyncTaskdelete;
	private AsyncTask<Integer, Integer, CollectModelObj> asyncTasksearch;
	private AsyncTask<Integer, Integer, MyStockModelObj> asyncTasklist;
	private AsyncTask<Integer, Integer, Integer> asyncTaskstock;
	/**
	 * Opened in onCreate and closed in onDestroy; used to mirror server adds and deletes in local
	 * tables.
	 */
	private DBManager dbManager;

	@Override
	public void onPause() {
		// Ends the analytics page timing before the base class pauses, pairing with the start in
		// onResume.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("SearchStockActivity");

		super.onPause();
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.hideActionBar(this);
		setContentView(R.layout.search_layout);
		searchStockAdapter = new SearchStockAdapter(SearchStockActivity.this);
		dbManager=new DBManager(this);
		adapter = new MyCollectAdapter(SearchStockActivity.this);// 搜索适配器
		// Read before any listener is attached, because every listener below branches on it.
		isspecial = this.getIntent().getBooleanExtra("isspecial", false);
		sp = PrefsUtil.get(SearchStockActivity.this);
		imgSearch = (ImageView) findViewById(R.id.search_icon_img);
		lvStockList = (ListView) findViewById(R.id.search_result_listview);
		drive_line = (TextView) findViewById(R.id.drive_line);

		edtSearchText = (EditText) findViewById(R.id.search_edit_view);
		edtSearchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isspecial) {
					toShowKeyBoard();
				}
			}
		});

		// Special mode shows the system keyboard 200 ms later from a Timer thread; llMainLayout is
		// never looked up here, so toShowKeyBoard is only reached when isspecial is false.
		if (isspecial) {

			edtSearchText.setHint("题材概念/市场消息");

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) edtSearchText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edtSearchText, 0);
				}
			}, 200);

		} else {
			// The custom keyboard is placed using llMainLayout.getHeight(), which is zero until
			// layout has been measured, so it is opened after a 500 ms delay.
			llMainLayout = (LinearLayout) findViewById(R.id.llMainLayout);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					toShowKeyBoard();
				}
			}, 500);
		}
		// Each edit searches with the submit flag false, so an empty result clears or leaves the
		// list but shows no error dialog.
		edtSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isspecial) {
					getForServer(false, true);

				} else {
					getDataForServer(false);
				}

			}
		});
		edtSearchText.setFocusable(true);
		edtSearchText.setFocusableInTouchMode(true);
		edtSearchText.requestFocus();
		// Empty text shows the search error dialog; otherwise the search runs with the submit flag
		// true, so an empty result also shows the submit error dialog.
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (edtSearchText.getText().toString().equals("")) {
					DialogUtil.showSearchErrorDialog(SearchStockActivity.this);
				} else {
					if (!isspecial) {
						getForServer(true, true);

					} else {

						getDataForServer(true);
					}
				}
			}
		});
		// The adapter must match the mode, since results from each search path are pushed into
		// only one of the two adapters.
		if (!isspecial) {
			lvStockList.setAdapter(searchStockAdapter);
		} else {
			lvStockList.setAdapter(adapter);
		}
	}

	/**
	 * 用自定义键盘
	 */
	private void toShowKeyBoard() {
		// The first call builds and shows the popup with an OK key that behaves like the search
		// icon; later calls toggle it, hiding the system keyboard in both cases.
		if (mKeyBoardView == null) {
			mKeyBoardView = new KeyBoardView(SearchStockActivity.this,
					edtSearchText);
			mKeyBoardView.setAnimationStyle(R.style.popwin_anim_style);
			mKeyBoardView.setBackgroundDrawable(getResources().getDrawable(
					R.color.all_black));
			mKeyBoardView.setOutsideTouchable(false);
			mKeyBoardView
					.setKeyBoardListener(new net.talvoria.wengu.ui.customview.KeyBoardView.KeyBoardListener() {

						@Override
						public void keyBoardOk() {
							if (edtSearchText.getText().toString().equals("")) {
								DialogUtil
										.showSearchErrorDialog(SearchStockActivity.this);
							} else {
								if (!isspecial) {
									getForServer(true, true);
								
								} else {
									getDataForServer(true);
								}
							}
						}
					});
			mKeyBoardView.setWidth(LayoutParams.MATCH_PARENT);
			mKeyBoardView.setHeight(LayoutParams.WRAP_CONTENT);
			// Anchored at the horizontal centre of llMainLayout with a y offset equal to that
			// layout's height.
			mKeyBoardView.showAtLocation(llMainLayout, Gravity.CENTER_HORIZONTAL, 0,
					llMainLayout.getHeight());
		} else {
			if (mKeyBoardView.isShowing()) {

				hideSoftInputMode(edtSearchText);

				mKeyBoardView.dismiss();
			} else {

				// 隐藏系统键盘
				hideSoftInputMode(edtSearchText);
				mKeyBoardView.showAtLocation(llMainLayout, Gravity.CENTER_HORIZONTAL, 0,
						llMainLayout.getHeight());
			}
		}
	}

	/**
	 * HIDE_NOT_ALWAYS leaves the system keyboard up if the user opened it explicitly.
	 */
	private void hideSoftInputMode(EditText editText) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("SearchStockActivity");
		// Rows may show whether a stock is saved, which can change while the activity is paused,
		// so the list is redrawn on return.
		if (searchStockAdapter != null) {
			searchStockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the user's saved stocks, then either runs a suggestion search (issearch true,
	 * passing sisub on as the submit flag) or just redraws the rows (issearch false, used after a
	 * successful add). For example, a text change calls (false, true): the list reloads, then
	 * searchStock(false) runs with no error dialog. Nothing happens when the response is null, is
	 * rejected by VerifiBackCodeUtils, or has no stocks list.
	 */
	private void getForServer(final boolean sisub, final boolean issearch) {
		asyncTasklist = new AsyncTask<Integer, Integer, MyStockModelObj>() {

			@Override
			protected MyStockModelObj doInBackground(Integer... objects) {

				return MyStockModelObj.myStockList(SearchStockActivity.this, 0);
			}

			@Override
			protected void onPostExecute(final MyStockModelObj model) {

				if (model != null) {
					new VerifiBackCodeUtils().InvalidCode(model.getCode(),
							new VerifiBackCodeUtils.Invalid() {

								@Override
								public void invalid(boolean isrun) {
									if (isrun) {

										if (model.getStocks() != null) {
											List<String> codes = new ArrayList<String>();
											// Keyed by stock code, so a code listed twice keeps
											// the last entry.
											HashMap<String, MyStockModel> models = new HashMap<String, MyStockModel>();
											for (MyStockModel m : model
													.getStocks()) {
												codes.add(m.getStockcode());
												models.put(m.getStockcode(), m);
											}
											UserModel um = WenguApp
													.getCurrUserModel();
											// With no current user the map is dropped, but the
											// search or redraw still runs.
											if (um != null) {
												um.setSelectedStock(models);
											}
											if (issearch) {
												searchStock(sisub);
											} else {
												searchStockAdapter
														.notifyDataSetChanged();
											}
										}
									}
								}
							}, SearchStockActivity.this);
				}
			}

		};
		asyncTasklist.execute(0);
	}

	/**
	 * Fetches suggestions for the text as it reads when the background step runs; a null or empty
	 * result leaves the previous rows unchanged and shows the submit error dialog only when issub
	 * is true.
	 */
	private void searchStock(final boolean issub) {
		AsyncTask<Integer, Integer, List> asyncTask = new AsyncTask<Integer, Integer, List>() {

			@Override
			protected List doInBackground(Integer... params) {
				return SimpleStockModel.suggest(
						edtSearchText.getText().toString(),
						SearchStockActivity.this);
			}

			@Override
			protected void onPostExecute(List datas) {
				if (datas != null && datas.size() > 0) {
					lvStockList.setVisibility(View.VISIBLE);
					drive_line.setVisibility(View.VISIBLE);
					searchStockAdapter.refresh(datas);
				} else {
					if (issub) {
						DialogUtil
								.submitQuestionErrorDialog(SearchStockActivity.this);
					}
				}
			}
		};
		asyncTask.execute();
	}

	public void submitSelectedStockList(final SimpleStockModel mode) {
		// Adding takes two network steps in order: load the quote, then save; the save never runs
		// if the quote is missing.
		loadStockData(mode);
	}

	private void loadStockData(final SimpleStockModel m) {
		asyncTaskstock = new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				// The quote is handed over through the stockModel field; the returned 0 carries no
				// meaning.
				stockModel = StockModel.getStockByCode(m.getCode(),
						SearchStockActivity.this);
				return 0;
			}

			@Override
			protected void onPostExecute(Integer datas) {
				if (stockModel != null) {
					addStock(m);
				} else {
					Toast.makeText(SearchStockActivity.this, "对不起，添加失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		asyncTaskstock.execute();
	}

	/**
	 * Special-mode search. A null response shows the submit error dialog only for explicit
	 * submits; an accepted response always resets the adapter, so an empty result clears the old
	 * rows.
	 */
	private void getDataForServer(final boolean issub) {
		asyncTasksearch = new AsyncTask<Integer, Integer, CollectModelObj>() {

			@Override
			protected CollectModelObj doInBackground(Integer... objects) {

				return CollectModelObj
						.searchList(edtSearchText.getText().toString(),
								SearchStockActivity.this);
			}

			@Override
			protected void onPostExecute(final CollectModelObj model) {

				if (model != null) {
					new VerifiBackCodeUtils().InvalidCode(model.getCode(),
							new VerifiBackCodeUtils.Invalid() {

								@Override
								public void invalid(boolean isrun) {
									if (isrun) {
										if (SearchStockActivity.this != null) {

											// getCm() is dereferenced directly, so an accepted
											// response is expected to carry a list, possibly
											// empty.
											if (model.getCm().size() > 0) {
												adapter.reset(model.getCm());
												lvStockList
														.setVisibility(View.VISIBLE);
												drive_line
														.setVisibility(View.VISIBLE);
											} else {
												if (issub) {
													DialogUtil
															.submitQuestionErrorDialog(SearchStockActivity.this);
												}
												adapter.reset(model.getCm());
											}
										}
									}
								}
							}, SearchStockActivity.this);
				} else if (issub) {
					DialogUtil
							.submitQuestionErrorDialog(SearchStockActivity.this);
				}
			}

		};
		asyncTasksearch.execute(0);
	}

	/**
	 * Saves one stock to the server behind a modal loading dialog that onPostExecute dismisses.
	 * The URL template's {:name} placeholders are filled from requestParams by UrlHelper; id,
	 * hasstake and stakeprice are sent empty, and userid is empty when no user is logged in.
	 */
	private void addStock(final SimpleStockModel stock) {
		asyncTask = new AsyncTask<Integer, Integer, String>() {
			private HKDialogLoading dialogLoading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialogLoading = new HKDialogLoading(SearchStockActivity.this,
						R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			protected String doInBackground(Integer... objects) {
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("stakeprice", "");
				requestParams.put("userid",
						WenguApp.getCurrUserModel() == null ? "" : WenguApp
								.getCurrUserModel().getId());
				requestParams.put("id", "");
				requestParams.put("stockcode", stock.getCode());
				requestParams.put("stockname", stock.getName());
				requestParams.put("hasstake", "");
				// Uses the latest price from the quote loaded just before by loadStockData.
				requestParams.put("stockprice",
						stockModel.getZuixinjia() + "");
				return (String) DataAccessService
						.getObject(
								SearchStockActivity.this,
								UrlHelper
										.buildAPIUrlWithNameParams(
												"/api/my/savemystock?userid={:userid}&id={:id}&stockcode={:stockcode}&stockname={:stockname}&hasstake={:hasstake}&stakeprice={:stakeprice}&stockprice={:stockprice}&androidid={:androidid}",
												requestParams,
												SearchStockActivity.this),
								"utf-8", true, SearchStockActivity.this, true);
			}

			@Override
			protected void onPostExecute(String model) {
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				try {
					// A code equal to BACK_SUCCESS records the stock locally and reloads the saved
					// list with issearch false, which redraws rows without searching again; code 2
					// shows the already-added message and any other code shows the failure
					// message. A body that is not JSON is only logged.
					JSONObject json = new JSONObject(model);
					if (json.getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS) {
						Toast.makeText(SearchStockActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();

						dbManager.addStockZixuan(stock.getCode(), stock.getName());
						getForServer(true, false);

					} else {
						if (json.getInt("code") == 2) {
							Toast.makeText(SearchStockActivity.this,
									"对不起，不能重复添加", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SearchStockActivity.this,
									"对不起，添加失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		asyncTask.execute(0);
	}

	/**
	 * Deletes the saved entry with the server id, then uses position to look up the stock code in
	 * searchStockAdapter's current data for the local deletes, so position must still index that
	 * adapter's rows when the response arrives.
	 */
	public void deleteStock(final String id, final int position) {
		asyncTaskdelete = new AsyncTask<Integer, Integer, String>() {
			private HKDialogLoading dialogLoading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialogLoading = new HKDialogLoading(SearchStockActivity.this,
						R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			protected String doInBackground(Integer... objects) {
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("userid", WenguApp.getCurrUserModel()
						.getId());
				requestParams.put("id", id);

				return (String) DataAccessService
						.getObject(
								SearchStockActivity.this,
								UrlHelper
										.buildAPIUrlWithNameParams(
												"/api/my/deletemystock?userid={:userid}&id={:id}&androidid={:androidid}",
												requestParams,
												SearchStockActivity.this),
								"utf-8", true, SearchStockActivity.this, true);
			}

			@Override
			protected void onPostExecute(String model) {
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				try {
					JSONObject json = new JSONObject(model);
					if (json.getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS) {
						Toast.makeText(SearchStockActivity.this, "已删除",
								Toast.LENGTH_SHORT).show();
						// Both local tables are cleared by the same stock code, matching the table
						// addStock writes through addStockZixuan.
						dbManager.deleteStockById(searchStockAdapter.getmDatas().get(position).getCode());
						dbManager.deleteStockZixuanById(searchStockAdapter.getmDatas().get(position).getCode());
					} else {
						// Code 2 means the server no longer has the entry; the local rows are left
						// as they are in that case.
						if (json.getInt("code") == 2) {
							Toast.makeText(SearchStockActivity.this,
									"对不起，此股您已删除", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SearchStockActivity.this,
									"对不起，删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		asyncTaskdelete.execute(0);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) closes the custom keyboard if it is showing,
		// otherwise it finishes the activity; the event is consumed either way, so held-down
		// repeats fall through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 返回键且不是按住重复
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
	public String convert(String s) {
		return s;
	}

	@Override
	protected void onDestroy() {
		// Cancelled tasks skip onPostExecute, so no toast, dialog or adapter update runs after
		// destruction; the database is closed last so no callback that writes to it can run after
		// the close.
		super.onDestroy();
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		if (asyncTasksearch != null) {
			asyncTasksearch.cancel(true);
		}
		if (asyncTasklist != null) {
			asyncTasklist.cancel(true);
		}
		if (asyncTaskdelete != null) {
			asyncTaskdelete.cancel(true);
		}
		if (asyncTaskstock != null) {
			asyncTaskstock.cancel(true);
		}
		if (dbManager!=null) {
			dbManager.closeDB();
		}
	}
}
