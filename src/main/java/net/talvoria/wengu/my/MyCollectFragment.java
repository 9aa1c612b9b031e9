/*
 * Shows a paged list from CollectModelObj.collectList in an XListView with pull-to-refresh,
 * load-more and a clear-all button. getDataForServer runs an AsyncTask that fetches page pagenum
 * in the background, then stops both list spinners, passes the reply code to
 * VerifiBackCodeUtils.InvalidCode and, in its callback, appends or replaces the adapter rows and
 * advances pagenum. clearAll asks the server to clear the "myinfomation" entries, reads the code
 * from the raw reply and refreshes from page 0 on success. onDestroy cancels both tasks.
 */
package net.talvoria.wengu.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.CollectModelObj;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.MyCollectAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.XListView;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心选中的  收藏|分享
 */
public class MyCollectFragment extends BasicFragment implements XListView.IXListViewListener, IObjectConvert{

    /**
     * Index of the next page to fetch; 0 means nothing loaded yet.
     */
    private int pagenum = 0;
    private Activity mActivity;
    private SharedPreferences sp;
    private XListView listView;
    private MyCollectAdapter adapter;
    private TextView clear;
    private int isFromMe;


    private AsyncTask<Integer, Integer, CollectModelObj> asyncTask;
    private AsyncTask<Integer, Integer, String> asyncTaskclear;
    private LinearLayout ll;
    
    /**
     * The framework recreates fragments through this constructor, in which case isFromMe stays 0.
     */
    public MyCollectFragment() {
    }

    public MyCollectFragment(int type){
    	isFromMe = type;
    }
    public static MyCollectFragment newInstance(int type) {
        return new MyCollectFragment(type);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		sp = PrefsUtil.get(mActivity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first fetch is started in onCreateView, and its onPostExecute uses this adapter, so
		// it must be set before that result arrives.
		adapter=new MyCollectAdapter(mActivity);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_collect_listview, null);
		listView=(XListView) view.findViewById(R.id.my_collect_listview);
		clear = (TextView) view.findViewById(R.id.clear_all);
		ll = (LinearLayout) view.findViewById(R.id.lall);
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.clearQuestionDialog(getActivity(), new DialogUtil.ClearQuestionAction() {
					
					@Override
					public void clear() {
						// Runs only after the user confirms in the question dialog.
						clearAll("myinfomation");
					}
				});
			}
		});
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Final state: both pull-to-refresh and load-more are on.
		listView.setPullRefreshEnable(true);
		// The first load runs as a load-more with pagenum 0, so it shows the loading dialog.
		getDataForServer(false);
		return view;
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
	 * isref is true for pull-to-refresh, false for the first load and load-more.
	 */
	private void getDataForServer(final boolean isref){
		asyncTask = new AsyncTask<Integer, Integer, CollectModelObj>(){
			private HKDialogLoading dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A refresh always restarts from page 0 before the fetch reads pagenum.
				if(isref){
					pagenum=0;
				}
				// Only the first load-more of page 0 shows the dialog and turns load-more off
				// while it runs; a refresh relies on the list's own indicator.
				if(pagenum==0&&!isref){
					listView.setPullLoadEnable(false);
					dialog = new HKDialogLoading(mActivity, R.style.HKDialog);
					dialog.show();
				}
			}
			@Override
			protected CollectModelObj doInBackground(Integer... arg0) {
				// Reads pagenum on the background thread at run time.
				return CollectModelObj.collectList(mActivity,pagenum);
			}
			@Override
			protected void onPostExecute(final CollectModelObj model) {
				if(dialog!=null)
					dialog.dismiss();
				// Both indicators are stopped whichever action started the fetch.
				if(listView!=null){
					listView.stopLoadMore();
					listView.stopRefresh();
				}
				// On a null result the list and pagenum stay as they were, and load-more keeps
				// whatever state onPreExecute left it in.
				if(model!=null){
					// The rows are applied only when InvalidCode calls back with isrun true and
					// the activity is still set.
					new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
						
						@Override
						public void invalid(boolean isrun) {
							if(isrun&&mActivity!=null){
					            // A full page of 20 or more items means another page may follow.
					            // Fewer items turns load-more off. E.g. 20 items on page 0 enable
					            // load-more, and pagenum becomes 1.
					            if(model.getCm().size()>=20){
									listView.setPullLoadEnable(true);
								}else{
									listView.setPullLoadEnable(false);
								}
								// Load-more appends and refresh replaces. Both advance pagenum,
								// so after a refresh the next load-more fetches page 1.
								if(!isref){
									adapter.addAll(model.getCm());
									pagenum++;
								}else{
									adapter.reset(model.getCm());
									pagenum++;
								}
							}
						}
					}, mActivity);
				}
			}
			
		};
		// The argument is not read; doInBackground uses pagenum.
		asyncTask.execute(0);
	}



    /**
     * Only type goes into the parameter map; the template's androidid and userid placeholders are
     * left to UrlHelper.
     */
    public void clearAll(final String type) {
        asyncTaskclear = new AsyncTask<Integer, Integer, String>(){
            private HKDialogLoading dialogLoading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogLoading = new HKDialogLoading(mActivity, R.style.HKDialog);
                dialogLoading.show();
            }

            @Override
            protected String doInBackground(Integer... arg0) {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("type", type);
                // This fragment is the converter, and its convert returns the body unchanged, so
                // the task's result is the raw reply text.
                return (String) DataAccessService.getObject(mActivity, UrlHelper.buildUrlWithNameParams("https://api.stockapp.example/api/my/cleanbytype?type={:type}&androidid={:androidid}&userid={:userid}", requestParams, mActivity), "utf-8", true,MyCollectFragment.this,true);
            }

            @Override
            protected void onPostExecute(String model) {
                if(dialogLoading!=null)
                    dialogLoading.dismiss();
                if(mActivity!=null){
                    try {
                        // Success refreshes from page 0 through getDataForServer(true); a
                        // non-success code or a reply that is not valid JSON shows a failure toast
                        // instead.
                        if(new JSONObject(model).getInt("code")==VerifiBackCodeUtils.BACK_SUCCESS){
                            Toast.makeText(mActivity, "清除成功", Toast.LENGTH_SHORT).show();
                            getDataForServer(true);
                        }else{
                            Toast.makeText(mActivity, "对不起，清除失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mActivity, "对不起，清楚失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        asyncTaskclear.execute(0);
    }
	
	@Override
	public void onPause() {
		// Must match the name given to onPageStart in onResume.
		MobclickAgent.onPageEnd("MyCollectFragment");
		super.onPause();
	}
	 
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MyCollectFragment");
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling means onPostExecute no longer runs for these tasks, so no dialog or list
		// update is applied after the fragment is gone.
		if (asyncTask != null) asyncTask.cancel(true);
        if (asyncTaskclear != null) asyncTaskclear.cancel(true);
	}


    /**
     * Returns the reply text unchanged; clearAll parses it itself.
     */
    @Override
    public Object convert(String s) {
        return s;
    }
}
