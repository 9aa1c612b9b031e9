/*
 * Lists investment advisers page by page in an XListView that has both pull-to-refresh and
 * pull-to-load-more turned on. Every load goes through getDataForServer. It runs an AsyncTask that
 * fetches the page numbered by pagenum off the main thread, then appends those rows to the adapter
 * or replaces its rows with them. pagenum is shared by all loads: a refresh resets it to 0 before
 * fetching, and each non-null result moves it forward by one. The first load shows a blocking
 * loading dialog, and onDestroy cancels the latest task.
 */
package net.talvoria.wengu.qshares.consultant;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.adapter.ConsultantInfoAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.XListView;

/**
 * 投资顾问详情页面
 */
public class ConsultantInfoActivity extends BasicActivity implements
		XListView.IXListViewListener {

	private Activity mActivity;
	private XListView listView;
	private ConsultantInfoAdapter infoAdapter;
	private List<InvestmentAdviserModel> ms;
	private AsyncTask<Integer, Integer, List> asyncTask;
	/**
	 * Zero-based number of the page to fetch next; once a page of results has been applied it
	 * points at the following page.
	 */
	private int pagenum = 0; // 当前页码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Util.setActionBar(mActivity,
				mActivity.getResources().getString(
						R.string.main_tab_menu_qshares_consultant_text1));
		setContentView(R.layout.consultant_fragment_layout);

		listView = (XListView) findViewById(R.id.consultant_listview);
		infoAdapter = new ConsultantInfoAdapter(mActivity);
		listView.setAdapter(infoAdapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);

		// The first load runs with pagenum 0 and isref false, the one case that shows the loading
		// dialog.
		getDataForServer(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		
		getDataForServer(true);
	}

	@Override
	public void onLoadMore() {

		getDataForServer(false);
	}

	/**
	 * 服务器请求投顾数据
	 * 
	 * @param isref
	 *            true:刷新 false:加载下一页
	 */
	private void getDataForServer(final boolean isref) {

		asyncTask = new AsyncTask<Integer, Integer, List>() {
			private HKDialogLoading dialog;

			@Override
			protected void onPreExecute() {
				// 如果请求第一页数据，禁用列表加载功能
				super.onPreExecute();
				if (isref) {
					pagenum = 0;
				}
				// Only the initial load matches. A refresh also has pagenum 0 but has isref true,
				// and later load-mores have pagenum above 0.
				if (pagenum == 0 && !isref) {
					listView.setPullLoadEnable(false);
					dialog = new HKDialogLoading(mActivity, R.style.HKDialog);
					dialog.show();
				}
			}

			@Override
			protected List doInBackground(Integer... arg0) {

				return InvestmentAdviserModel.promotionList(pagenum, mActivity);
			}

			@Override
			protected void onPostExecute(List model) {

				if (dialog != null) {
					dialog.dismiss();
				}
				if (listView != null) {
					listView.stopLoadMore();
					listView.stopRefresh();
				}

				if (model != null) {
					ms = model;
					if (mActivity != null) {
						// A full page of 20 or more keeps load-more on. For example, 20 rows on
						// page 0 enable it and pagenum becomes 1, while 12 rows turn it off
						// because that was the last page.
						if (model.size() >= 20) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						if (!isref) {
							infoAdapter.addAll(model);
							pagenum = pagenum + 1;
						} else {
							infoAdapter.reset(model);
							pagenum = pagenum + 1;
						}
					}
				}
			}
		};
		asyncTask.execute(0);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ConsultantInfoActivity");
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ConsultantInfoActivity");
		super.onResume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
	}
}
