/*
 * Shows a paged user list from InvestmentAdviserModel.userList beneath a spacer header. Tapping an
 * arrow icon refreshes the list, and pulling up loads more. getDataForServer runs one AsyncTask
 * per request. pagenum is shared across requests: a refresh resets it to 0, and it goes up by one
 * each time a page is applied. Results pass through VerifiBackCodeUtils.InvalidCode with code 1
 * and reach the adapter only when its callback reports true. The action bar is hidden on create,
 * and the latest task is cancelled on destroy.
 */
package net.talvoria.wengu.qshares.discovery;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.ActiveAdapter;
import net.talvoria.wengu.ui.customview.XListView;

/**
 * 交送频道->课堂_风云诱惑
 */
public class ActiveFragment extends BasicFragment implements XListView.IXListViewListener {

	private Activity mActivity;
	private XListView listView;
	private ActiveAdapter adapter;
	private View holderView; // 给listview的头部腾出空间
	private AsyncTask<Integer, Integer, List> asyncTask;
	private ImageView ref;
	private int pagenum = 0; // 当前页码

	private float downY = 0;
	private float moveY = 0;

	public static ActiveFragment newInstance() {
		return new ActiveFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		ThemeUtils.hideActionBar(mActivity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		holderView = View.inflate(mActivity,
				R.layout.top_fragment_no_tabmenu_holder_view, null);
		// The header is added before setAdapter, the order ListView requires on older Android
		// versions.
		listView.addHeaderView(holderView);
		adapter = new ActiveAdapter(mActivity);
		listView.setAdapter(adapter);
		// The initial load is a refresh: pagenum is 0, the arrow spins, and load-more stays off
		// until the result arrives.
		getDataForServer(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.active_fragment_layout, null);
		listView = (XListView) view.findViewById(R.id.active_listview);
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

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		return view;
	}

	/**
	 * Pull refresh is turned off in onCreateView, so refreshing is done by the arrow icon's click
	 * listener instead.
	 */
	@Override
	public void onRefresh() {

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
		// A refresh drops a load-more still under way, so its page is not added to the new list.
		if (isref && asyncTask != null) {
			asyncTask.cancel(true);
		}

		asyncTask = new AsyncTask<Integer, Integer, List>() {

			@Override
			protected void onPreExecute() {
				// 如果请求第一页数据，禁用列表加载功能
				super.onPreExecute();
				if (isref) {
					pagenum = 0;
				}
				// A refresh has just set pagenum to 0, so this matches every refresh and no
				// load-more. Only refreshes animate the arrow.
				if (pagenum == 0 && isref) {
					listView.setPullLoadEnable(false);
					Util.startAnim(ref, mActivity);
				}
			}

			@Override
			protected List doInBackground(Integer... arg0) {

				return InvestmentAdviserModel.userList(pagenum, mActivity);
			}

			@Override
			protected void onPostExecute(final List model) {
				// The arrow animation stops on every result, including null, so a failed refresh
				// does not leave it spinning.
				ref.clearAnimation();
				if (listView != null) {
					listView.stopLoadMore();
				}
				if (model != null) {
					VerifiBackCodeUtils mVerifiBackCodeUtils=new VerifiBackCodeUtils();
					mVerifiBackCodeUtils.InvalidCode(1, new VerifiBackCodeUtils.Invalid() {
						
						@Override
						public void invalid(boolean isrun) {
							if (isrun&&mActivity != null) {
								// For example, 20 users on a refresh replace the rows, move
								// pagenum from 0 to 1 and turn load-more on. Then 7 users on page
								// 1 are appended, pagenum becomes 2, and load-more turns off.
								if (model.size() >= 20) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}
								if (!isref) {
									adapter.addAll(model);
									pagenum = pagenum + 1;
								} else {
									adapter.reset(model);
									pagenum = pagenum + 1;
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
	public void onPause() {
		MobclickAgent.onPageEnd("ActiveFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ActiveFragment");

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
