/*
 * Shows a paged list of stock holdings for the user whose uid arrives in the fragment arguments,
 * with a refresh button and load-more paging. Loading runs in two stages: getDataForServer fetches
 * one page of holdings on a worker thread and checks its response code through
 * VerifiBackCodeUtils, then loadStockData fetches quotes for those stock codes. The quote stage
 * either replaces or appends the adapter contents and advances pagenum, which both stages share as
 * the page cursor. Load-more stays enabled only while a quote batch holds at least 20 entries.
 */
package net.talvoria.wengu.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.MyStockModel;
import net.talvoria.wengu.model.MyStockModelObj;
import net.talvoria.wengu.model.StockModel;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.OptionalAdapter;
import net.talvoria.wengu.ui.customview.XListView;
import net.talvoria.wengu.utils.DebugUtils;

public class UserPositionsFragment extends BasicFragment implements XListView.IXListViewListener{
	
	/**
	 * Page index sent to the server: a refresh sets it to 0 and each successful quote load adds
	 * one, so after a refresh the next load-more asks for page 1.
	 */
	protected int pagenum;
	/**
	 * Holds the most recently started listing task so onDestroy can cancel it.
	 */
	private AsyncTask<Integer, Integer, MyStockModelObj> asyncTask;
	private UserPositionsDetailActivity mActivity;
	public OptionalAdapter adapter;
	private XListView listView;
	private ImageView ref;
	private View holderView;
	/**
	 * Set on the quote task's worker thread and read in its onPostExecute.
	 */
	protected List<StockModel> sm;
	private String uid;
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("UserPositionsFragment");
		super.onPause();
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("UserPositionsFragment");
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read back from the arguments because a recreated fragment is built with the no-argument
		// constructor.
		uid = getArguments().getString("uid");
		// The host must be a UserPositionsDetailActivity, or this cast throws.
		mActivity = (UserPositionsDetailActivity) getActivity();
	}
	public UserPositionsFragment() {
	}

	public UserPositionsFragment(String uid){
		this.uid =uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new OptionalAdapter(mActivity, null);
		holderView = View.inflate(mActivity, R.layout.discovery_fragment_no_tabmenu_holder_view, null);
		// The header is added before setAdapter, the order older ListView versions require.
		listView.addHeaderView(holderView);
        listView.setAdapter(adapter);
        getDataForServer(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_positions_fragment_layout, null);
		listView = (XListView) view.findViewById(R.id.user_positions_listview);
		listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Pull-to-refresh is off, so only the refresh button reloads from page 0.
        listView.setPullRefreshEnable(false);
        ref = (ImageView) view.findViewById(R.id.jiantou_ref);
		ref.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDataForServer(true);
			}
		});
		return view;
	}
	/**
	 * Starts the listing stage; isref true restarts from page 0 and replaces the list, false
	 * fetches the current pagenum and appends.
	 */
	private void getDataForServer(final boolean isref) {
		asyncTask = new AsyncTask<Integer, Integer, MyStockModelObj>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
					// The reset must happen here, because onPreExecute runs before doInBackground
					// reads pagenum.
					if(isref){
						pagenum=0;
					}
					// Because of the reset above, this holds whenever isref is true: load-more is
					// disabled and the refresh icon spins while the first page loads.
					if(pagenum==0&&isref){
						listView.setPullLoadEnable(false);
						Util.startAnim(ref, mActivity);
					}
			}
			@Override
			protected MyStockModelObj doInBackground(Integer... arg0) {
					String sissid=PrefsUtil.get(mActivity).getString("user_login_sissid", "");
					// Runs on the worker thread and reads pagenum as set by onPreExecute.
					return MyStockModelObj.userStockList(mActivity,uid, pagenum);
			}

			@Override
			protected void onPostExecute(final MyStockModelObj model) {
				ref.clearAnimation();
				if(listView!=null){
					listView.stopLoadMore();
				}
				
				// A null result stops the spinner and footer but leaves the list and pagenum
				// unchanged.
				if (model != null) {
					VerifiBackCodeUtils utils=new VerifiBackCodeUtils();
					utils.InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {

						@Override
						public void invalid(boolean isrun) {
							// The list is updated only when the response-code check reports true.
							if(isrun){
								
							   if(mActivity== null) return;
								
								DebugUtils.println((model.getStocks() == null ? 0 : model.getStocks().size())+"");
							   // A null or empty holdings page starts no quote load, so the list
							   // is not cleared and pagenum does not move.
							   if(model.getStocks()!=null&&model.getStocks().size()>0){
								   List<String> codes=new ArrayList<String>();
								   HashMap<String, MyStockModel> models=new HashMap<String, MyStockModel>();
								   for(MyStockModel m:model.getStocks()){
									   codes.add(m.getStockcode());
									   models.put(m.getStockcode(), m);
								   }
								   // Quotes are fetched for the codes in server order, and isref
								   // tells the quote stage whether to replace or append.
								   loadStockData(codes,isref);
							   }
							}
						}
						
					}, mActivity);
				}
			}

		};
		asyncTask.execute(0);
	}
	
	/**
	 * Second stage: looks up quotes for the given codes, then updates the adapter and the paging
	 * state.
	 */
	private void loadStockData(final  List<String> codes ,final boolean isref){
		 AsyncTask<Integer, Integer, Integer> quoteTask = new AsyncTask<Integer, Integer, Integer>() {
             @Override
             protected Integer doInBackground(Integer... params) {//只做一件事，耗时的工作比如加载数据
                 sm = StockModel.getStockList(codes, mActivity);
                 return 0;
             }
             @Override
             protected void onPostExecute(Integer datas) {//加载完成以后要做的事
            	 if (sm != null && sm.size() > 0) {
            		 
            			// 20 or more quotes leave load-more enabled; a batch of 7, for example,
            			// disables it as the last page.
            			if(sm.size()>=20){
            				listView.setPullLoadEnable(true);
            			}else{
            				listView.setPullLoadEnable(false);
            			}
						
            			if (!isref) {
            				
            				adapter.addAll(sm);
            				
            				pagenum++;
            				
            			} else {
            				
            				adapter.reset(sm);
            				
            				pagenum++;
            			}
					
			}else{
				// A null or empty quote result shows a short toast and leaves pagenum unchanged.
				Toast.makeText(mActivity, "对不起，加载失败",
						Toast.LENGTH_SHORT).show();
			}
          }
      };
      quoteTask.execute();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh is disabled; reloading goes through the refresh button.
	}
	@Override
	public void onLoadMore() {
		// Appends the page at the current pagenum.
		getDataForServer(false);
	}
	
	@Override
	public void onDestroy() {
		if(asyncTask!=null){
			asyncTask.cancel(true);
		}
		super.onDestroy();
	}
}
