/*
 * Shows the questions about one stock code as a list that grows a page at a time. The code comes
 * from the fragment arguments. onActivityCreated wires the adapter and listeners and fetches the
 * first page, and each load-more gesture fetches the next. Each fetch runs in an AsyncTask. Once
 * VerifiBackCodeUtils accepts the response code, the page is added, pagenum advances, and
 * load-more stays enabled only while full pages keep arriving.
 */
package net.talvoria.wengu.qshares.question;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.ExpertQuestionAdapter;
import net.talvoria.wengu.ui.customview.CListView;

public class StockQuestionFragment extends BasicFragment implements
		CListView.IXListViewListener {
	private FragmentActivity mActivity;
	private CListView listView;
	private String expertid, code;
	private View holderView;
	private List<QuestionModel> models;
	/**
	 * Index of the next page to fetch. It starts at 0 and rises by one after each accepted
	 * response.
	 */
	private int pagenum = 0;
	private AsyncTask<Integer, Integer, QuestionObjModle> asyncTask;
	private ExpertQuestionAdapter adapter;
	private int asktype = 0;

	public StockQuestionFragment() {
	}

	/**
	 * The code is also stored in the arguments because onCreate reads it back from there,
	 * including when the empty constructor is used on recreation.
	 */
	public StockQuestionFragment(String code) {
		this.code = code;
		Bundle args = new Bundle();
		args.putString("code", code);
		setArguments(args);
	}

	/**
	 * 实例化
	 * 
	 * @param code
	 * @return
	 */
	public static StockQuestionFragment newInstance(String code) {
		return new StockQuestionFragment(code);
	}

	public void onPause() {
		MobclickAgent.onPageEnd("StockQuestionFragment");
		super.onPause();

	}

	public void onResume() {
		MobclickAgent.onPageStart("StockQuestionFragment");
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getArguments().getString("code");
		mActivity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ExpertQuestionAdapter(mActivity);
		listView.setAdapter(adapter);
		// Pull-to-refresh is off and load-more is on, so later pages arrive only through
		// onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
		getDataForServer(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.stock_question_fragment_layout, null);
		listView = (CListView) view.findViewById(R.id.expert_question_listview);
		view.findViewById(R.id.layout).setVisibility(View.GONE);
		return view;
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		getDataForServer(false);
	}



	/**
	 * 刷新数据
	 * 
	 * @param isref
	 */
	private void getDataForServer(boolean isref) {
		// When isref is true, loading restarts at page 0 and replaces the list; when false, page
		// pagenum is fetched and appended. Every call here passes false.
		asyncTask = new AsyncTask<Integer, Integer, QuestionObjModle>() {

			protected void onPreExecute() {
				super.onPreExecute();

				if (isref) {
					pagenum = 0;
				}
				if (pagenum == 0 && isref) {
					listView.setPullLoadEnable(false);
				}
			}

			@Override
			protected QuestionObjModle doInBackground(Integer... params) {
				return QuestionObjModle.stockQuestionList(code, pagenum, mActivity);
			}

			@Override
			protected void onPostExecute(final QuestionObjModle model) {
				// models keeps the latest page, or null when nothing came back. The loading
				// indicators are stopped in both cases.
				models = model != null ? model.getqModel() : null;
				if (listView != null) {
					listView.stopLoadMore();
					listView.stopRefresh();
				}
				if (model != null) {
					new VerifiBackCodeUtils().InvalidCode(model.getCode(),
							new VerifiBackCodeUtils.Invalid() {

								@Override
								public void invalid(boolean isrun) {
									if (isrun && mActivity != null) {
										// A page of 20 or more items may have a successor. For
										// example, page 0 with 20 items enables load-more and sets
										// pagenum to 1; page 1 with 7 items is appended, disables
										// load-more and sets pagenum to 2.
										if (model.getqModel().size() >= 20) {
											listView.setPullLoadEnable(true);
										} else {
											listView.setPullLoadEnable(false);
										}
										if (!isref) {
											adapter.addAll(model.getqModel());
											pagenum = pagenum + 1;
										} else {
											adapter.reset(model.getqModel());
											pagenum = pagenum + 1;
										}
										WenguApp.getQuestion().clear();	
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
		// cancel(true) may interrupt a running fetch, and a cancelled AsyncTask skips
		// onPostExecute, so no callback touches the list after destruction.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
	}
}
