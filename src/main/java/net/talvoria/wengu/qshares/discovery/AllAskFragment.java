/*
 * Shows all community questions page by page beneath a spacer header, fetched by
 * QuestionObjModle.allQuestionList. Requests come from onCreateView, the arrow icon (a refresh)
 * and pull-up load-more, each through getDataForServer and an AsyncTask. Each result is checked
 * with VerifiBackCodeUtils.InvalidCode using the code the model carries. Only when its callback
 * reports true are the questions applied, pagenum advanced and the app-wide question collection
 * from WenguApp cleared. pagenum is shared state that a refresh resets to 0.
 */
package net.talvoria.wengu.qshares.discovery;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.AllaskAdapter;
import net.talvoria.wengu.ui.customview.XListView;

/**
 * 交送频道->社区_问答答疑
 */
public class AllAskFragment extends BasicFragment implements XListView.IXListViewListener {

	private Activity mActivity;
	private XListView listView;
	private AllaskAdapter adapter;
	private View holderView; // 给listview的头部腾出空间

	private float downY = 0;
	private float moveY = 0;
	private AsyncTask<Integer, Integer, QuestionObjModle> asyncTask;
	/**
	 * The most recent result applied to the list; it is set only inside the validation callback.
	 */
	private QuestionObjModle qmo;
	protected int pagenum = 0;
	private ImageView ref;

	public static AllAskFragment newInstance() {
		return new AllAskFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new AllaskAdapter(mActivity);

		holderView = View.inflate(mActivity,
				R.layout.top_fragment_no_tabmenu_holder_view, null);
		// Added before setAdapter, the order ListView requires for header views on older Android
		// versions.
		listView.addHeaderView(holderView);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.allask_fragment_layout, null);
		listView = (XListView) view.findViewById(R.id.allask_listview);
		ref = (ImageView) view.findViewById(R.id.jiantou_ref);
		ref.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getDataForServer(true);
			}
		});
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		// The first page is requested as a refresh when the view is built, so the arrow spins from
		// the start.
		getDataForServer(true);
		return view;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

		getDataForServer(false);
	}

	private void getDataForServer(final boolean isref) {
		// A refresh drops a load-more still under way, so its page is not added to the new list.
		if (isref && asyncTask != null) {
			asyncTask.cancel(true);
		}

		asyncTask = new AsyncTask<Integer, Integer, QuestionObjModle>() {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				if (isref) {
					pagenum = 0;
				}
				// Holds for every refresh, since pagenum was just set to 0, and for no load-more.
				// Only refreshes disable load-more and spin the arrow.
				if (pagenum == 0 && isref) {
					listView.setPullLoadEnable(false);
					Util.startAnim(ref, mActivity);
				}
			}

			@Override
			protected QuestionObjModle doInBackground(Integer... arg0) {

				return QuestionObjModle.allQuestionList(pagenum, mActivity);
			}

			@Override
			protected void onPostExecute(final QuestionObjModle model) {
				ref.clearAnimation();
				if (listView != null) {
					listView.stopLoadMore();
				}
				if (model != null) {
					VerifiBackCodeUtils mVerifiBackCodeUtils = new VerifiBackCodeUtils();
					// Checks the code the result carries; nothing in the callback runs unless it
					// receives isrun true.
					mVerifiBackCodeUtils.InvalidCode(model.getCode(),
							new VerifiBackCodeUtils.Invalid() {

								@Override
								public void invalid(boolean isrun) {
									if (isrun && mActivity != null) {
										qmo = model;
										// 20 or more questions means another page may follow. For
										// example, 20 on page 0 turn load-more on and pagenum
										// becomes 1, while 5 turn it off.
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
										// Runs after each applied page, whether it came from a
										// refresh or a load-more.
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
	public void onPause() {
		MobclickAgent.onPageEnd("AllAskFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("AllAskFragment");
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
