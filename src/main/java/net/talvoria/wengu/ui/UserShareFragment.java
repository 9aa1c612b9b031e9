/*
 * Shows a paged list of items shared by the user whose uid arrives in the fragment arguments, with
 * a refresh button and load-more paging. getDataForServer fetches one page with
 * CollectModelObj.userShareList on a worker thread and checks the response code through
 * VerifiBackCodeUtils. It then replaces or appends the MyCollectAdapter contents and advances
 * pagenum. Load-more stays enabled only while a page holds at least 20 items.
 */
package net.talvoria.wengu.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.CollectModelObj;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.MyCollectAdapter;
import net.talvoria.wengu.ui.customview.XListView;

public class UserShareFragment extends BasicFragment implements XListView.IXListViewListener{
	private AsyncTask<Integer, Integer, CollectModelObj> asyncTask;
	private UserPositionsDetailActivity mActivity;
	private MyCollectAdapter adapter;
	private XListView listView;
	protected String uid;
	private ImageView ref;
	 
	private View holderView;
	private int pagersize=0;
	/**
	 * Page index sent to the server: 0 after a refresh, plus one after each accepted page.
	 */
	protected int pagenum;
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("UserShareFragment");
		super.onPause();
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("UserShareFragment");
		super.onResume();
	}
	public UserShareFragment() {
	}

	public UserShareFragment(String uid){
		this.uid = uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the arguments so a fragment recreated through the no-argument constructor
		// keeps its uid.
		uid = getArguments().getString("uid");
		mActivity = (UserPositionsDetailActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MyCollectAdapter(mActivity);
		holderView = View.inflate(mActivity, R.layout.discovery_fragment_no_tabmenu_holder_view, null);
		// The header is added before setAdapter, as older ListView versions require.
		listView.addHeaderView(holderView);
        listView.setAdapter(adapter);
        getDataForServer(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.user_positions_fragment_layout, null);
		listView = (XListView) view.findViewById(R.id.user_positions_listview);
		ref = (ImageView) view.findViewById(R.id.jiantou_ref);
		ref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataForServer(true);
			}
		});
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		return view;
	}
	
	/**
	 * isref true restarts at page 0 and replaces the list; false appends the page at the current
	 * pagenum.
	 */
	private void getDataForServer(final boolean isref) {
		asyncTask = new AsyncTask<Integer, Integer, CollectModelObj>() {
			@Override
			protected void onPreExecute() {
					super.onPreExecute();
					// The reset must happen here, before doInBackground reads pagenum.
					if(isref){
						pagenum=0;
					
					}
					// Always true when isref is set, because of the reset above: load-more is
					// disabled and the refresh icon spins.
					if(pagenum==0&&isref){
						listView.setPullLoadEnable(false);
						Util.startAnim(ref, mActivity);
					}
					
			}
			@Override
			protected CollectModelObj doInBackground(Integer... arg0) {
				return CollectModelObj.userShareList(mActivity,uid, pagenum);
			}

			@Override
			protected void onPostExecute(final CollectModelObj model) {
				// The spinner and load-more footer are stopped whatever the result; a null model
				// changes nothing else.
				ref.clearAnimation();
				if(listView!=null){
					listView.stopLoadMore();
				}
				if (model != null) {
					VerifiBackCodeUtils utils=new VerifiBackCodeUtils();
					utils.InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
						
						@Override
						public void invalid(boolean isrun) {
							if(isrun){
								if(mActivity!=null){
									// A page of 20 items keeps load-more on; 12 items switch it
									// off as the last page.
									if(model.getCm().size()>=20){
					    				listView.setPullLoadEnable(true);
					    			}else{
					    				listView.setPullLoadEnable(false);
					    			}

									if (!isref) {
										adapter.addAll(model.getCm());
										// pagenum advances in both branches, so a refresh leaves
										// it at 1.
										pagenum++;
									} else {
										adapter.reset(model.getCm());
										pagenum++;
									}
								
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
	public void onRefresh() {
		// Pull-to-refresh is disabled; reloading goes through the refresh button.
	}
	@Override
	public void onLoadMore() {
		getDataForServer(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only the most recently started listing task.
		if(asyncTask!=null){
			asyncTask.cancel(true);
		}
	}
	
}
