/*
 * Shows a paged list of advisers in an XListView backed by a ConsultantInfoAdapter, with one
 * AsyncTask per load. A refresh, from onActivityCreated or a tap on the ref icon, resets pagenum
 * to 0 and replaces the adapter's content. A load-more from the list fetches the current pagenum
 * and appends. Each accepted page advances pagenum by one and enables load-more only when it held
 * 20 or more items.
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

import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.ConsultantInfoAdapter;
import net.talvoria.wengu.ui.customview.XListView;

public class FamousFragment extends BasicFragment implements XListView.IXListViewListener {
	private XListView listView;
	private List<InvestmentAdviserModel> ms;
	private Activity mActivity;
	private AsyncTask<Integer, Integer, List> asyncTask;
	private ConsultantInfoAdapter adapter;
	private float downY = 0, moveY = 0;
	// 刷新图标
	private ImageView ref;
	private View holderView;
	// 当前的页码
	protected int pagenum = 0;
	
	public FamousFragment() {
		super();
	}

	public static FamousFragment newInstance() {
		return new FamousFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("FamousFragment");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("FamousFragment");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		holderView = View.inflate(mActivity,
				R.layout.top_fragment_no_tabmenu_holder_view, null);
		// The header is added before setAdapter, which ListView required on older platform
		// versions.
		listView.addHeaderView(holderView);
		adapter = new ConsultantInfoAdapter(mActivity);
		listView.setAdapter(adapter);
		ThemeUtils.hideActionBar(mActivity);
		getDataForServer(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.famous_fragment_layout, null);
		listView = (XListView) view.findViewById(R.id.famous_listview);
		ref = (ImageView) view.findViewById(R.id.jiantou_ref);
		ref.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataForServer(true);
			}
		});
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Pull-to-refresh is off, so onRefresh stays empty and refreshing comes only from the ref
		// icon.
		listView.setPullRefreshEnable(false);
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
		asyncTask = new AsyncTask<Integer, Integer, List>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isref) {
					pagenum = 0;
				}
				// During a refresh, load-more is disabled and the icon animates until
				// onPostExecute clears it, so no load-more can start mid-refresh.
				if (pagenum == 0 && isref) {
					listView.setPullLoadEnable(false);
					Util.startAnim(ref,mActivity);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected List doInBackground(Integer... params) {
				// Reads pagenum on the worker thread. A refresh asks for page 0 and leaves pagenum
				// at 1; a following load-more asks for page 1, appends, and sets it to 2.
				return InvestmentAdviserModel.promotionList(pagenum, mActivity);
			}

			@Override
			protected void onPostExecute(final List model) {
				ref.clearAnimation();
				if(listView!=null){
					listView.stopLoadMore();
				}
				// A null result leaves pagenum and the load-more state as they were, so after a
				// refresh load-more stays off.
				if (model != null) {
					new VerifiBackCodeUtils().InvalidCode(1,
							new VerifiBackCodeUtils.Invalid() {

								@Override
								public void invalid(boolean b) {
									if (b&&mActivity!=null) {
										ms = model;
										// Fewer than 20 items is treated as the last page. For
										// example, 7 items turn load-more off.
										if (model.size() >= 20) {
											listView.setPullLoadEnable(true);
										} else {
											listView.setPullLoadEnable(false);
										}

										// Both branches advance pagenum. Load-more appends to the
										// adapter, while refresh replaces its content.
										if (!isref) {
											adapter.addAll(model);
											pagenum += 1;
										} else {
											adapter.reset(model);
											pagenum += 1;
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
		if (asyncTask!=null) {
			asyncTask.cancel(true);
		}
	}
}
