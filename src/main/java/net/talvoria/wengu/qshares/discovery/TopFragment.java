/*
 * Shows a list of hot stocks in a paged XListView. When the activity is created, an AsyncTask asks
 * the server for the address of the list. If the JSON reply carries the success code, that address
 * is kept in url and a second AsyncTask loads its first page, replacing the adapter's contents.
 * Later pages come from the list's load-more callback and are appended, while the refresh arrow
 * reloads from page 1. The tasks share pagenum and url with the UI callbacks, and the arrow
 * animation started by either task is cleared when a load ends or fails.
 */
package net.talvoria.wengu.qshares.discovery;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.HotStockModel;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.TopAdapter;
import net.talvoria.wengu.ui.customview.XListView;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hot stock list. The list URL is fetched first and then paged through. Implementing
 * IObjectConvert lets this fragment turn the raw URL response into the String that getHotUrl
 * casts to.
 */
public class TopFragment extends BasicFragment implements XListView.IXListViewListener,IObjectConvert{

    private View view;
    private XListView listView;
    private Activity mActivity;
    private TopAdapter adapter;
    private ImageView ref,topimgView;
    private float downY=0,moveY=0;
    private int firstVisiPosition=0;
    private View holderView;
    private TextView popView;
    private RelativeLayout popLayout;
    /**
     * Holds only the most recent non-empty page returned by the server, not the whole list shown
     * by the adapter.
     */
    public List<HotStockModel> ms;
    private AsyncTask<Integer,Integer,List<HotStockModel>> asyncTaskHotStock;
    private AsyncTask<Integer,Integer,String>asyncTaskGetHotUrl;

    /**
     * Address of the hot stock list, set only by getHotSock once the first request succeeds; it is
     * null until then.
     */
    private String url;
    /**
     * Page number for the next request. A refresh resets it to 1 and each non-empty page raises it
     * by one, so a refresh gets page 1, the next load-more page 2, then page 3.
     */
    private int pagenum = 1;
    /**
     * Page size passed to the server; the load-more check in onPostExecute compares against the
     * same value written as the literal 20.
     */
    private int pnum=20;
    public static TopFragment newInstance(){
        return new TopFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=getActivity();
        ThemeUtils.hideActionBar(mActivity);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("TopFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("TopFragment");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        holderView= View.inflate(mActivity,R.layout.top_fragment_holder_view,null);
        topimgView=(ImageView)holderView.findViewById(R.id.imgview1);
        // The header is added before setAdapter, which older ListView versions require; the header
        // then takes list position 0.
        listView.addHeaderView(holderView);
        adapter=new TopAdapter(mActivity);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisiPosition=firstVisibleItem;
            }
        });
        getHotUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      view= inflater.inflate(R.layout.top_fragment_layout,null);
        listView=(XListView)view.findViewById(R.id.top_listview);
        ref=(ImageView)view.findViewById(R.id.jiantou_ref);
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button reuses the URL that getHotSock stored from the first request,
                // and asks for it again while there is none.
                if (url == null) {
                    getHotUrl();
                } else {
                    getHotStockDataFormServer(url, true);
                }
            }
        });
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
       popLayout=(RelativeLayout)view.findViewById(R.id.top_fragment_pop_layout);
       popView=(TextView)view.findViewById(R.id.top_fragment_holder_view);
        return view;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
      getHotStockDataFormServer(url,false);
    }

    // Fetches the hot stock list URL, then loads its first page
    private void getHotUrl(){
        asyncTaskGetHotUrl=new AsyncTask<Integer, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The animation started here is stopped on each failure branch below; on success
                // it keeps spinning until the page task that getHotSock starts clears it.
                Util.startAnim(ref, mActivity);
            }

            @Override
            protected String doInBackground(Integer[] objects) {
                Map<String, String> params = new HashMap<String, String>();
                // The response is cast to String because this fragment is the converter, and its
                // convert returns the raw text unchanged.
                return (String) DataAccessService.getObject(mActivity, UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/user/hotstock", params, mActivity), "utf-8", true, TopFragment.this, true);
            }

            @Override
            protected void onPostExecute(String s) {
                if (s!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        // A reply without an integer code field throws JSONException, which lands
                        // in the catch and only stops the animation.
                        if (jsonObject.getInt("code")==VerifiBackCodeUtils.BACK_SUCCESS) {
                            getHotSock(jsonObject.getString("url"));
                        }else{
                            ref.clearAnimation();
                        }
                    } catch (JSONException e) {
                        ref.clearAnimation();
                        e.printStackTrace();
                    }
                }else{
                    ref.clearAnimation();
                }
            }
        };
        asyncTaskGetHotUrl.execute(0);
    }

    private void getHotStockDataFormServer(final String url, final boolean isref){
        // A refresh drops a load-more still under way, so its page is not added to the new list.
        if (isref&&asyncTaskHotStock!=null)asyncTaskHotStock.cancel(true);
        asyncTaskHotStock=new AsyncTask<Integer, Integer, List<HotStockModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A refresh always restarts at page 1, so the following check is true exactly when
                // isref is set.
                if (isref)pagenum=1;
                if(pagenum==1&&isref){
                    // Load-more is switched off during a refresh and only switched back on by a
                    // later non-empty result, so an empty refresh leaves it off.
                    listView.setPullLoadEnable(false);
                    Util.startAnim(ref, mActivity);
                }
            }

            @Override
            protected List<HotStockModel> doInBackground(Integer[] objects) {
                // pagenum is read here on the worker thread, so it holds whatever value it has
                // when the task runs.
                return HotStockModel.getHotStock(pagenum,url,pnum,mActivity);
            }

            @Override
            protected void onPostExecute(List<HotStockModel> hotStockModels) {
                // Runs on the UI thread after every completed load, refresh or not; a cancelled
                // task does not reach here, since AsyncTask calls onCancelled instead.
                ref.clearAnimation();
                if (listView!=null)listView.stopLoadMore();
                // A null or empty result leaves the adapter and pagenum unchanged, so the next
                // load-more asks for the same page again.
                if (hotStockModels!=null&&hotStockModels.size()>0) {
                    ms = hotStockModels;
                    // A full page of 20 rows keeps load-more on because more data may follow; a
                    // page of, for example, 13 rows turns it off.
                    if (hotStockModels.size()>=20) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    // Load-more appends to what the adapter shows, while a refresh replaces it;
                    // both advance pagenum past the page just shown.
                    if(!isref) {
                        adapter.addAll(hotStockModels);
                        pagenum++;
                    }else{
                        adapter.reset(hotStockModels);
                        pagenum++;
                    }
                }
            }
        };
        asyncTaskHotStock.execute(0);
    }

    private void getHotSock(String url){
        // Stores the address for later load-more and refresh calls before loading page 1.
        this.url=url;
        getHotStockDataFormServer(url,true);

    }

    @Override
    public Object convert(String s) {
        return s;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       // Both tasks are cancelled so that neither onPostExecute touches views after the fragment
       // is destroyed.
       if (asyncTaskHotStock!=null)asyncTaskHotStock.cancel(true);
      if (asyncTaskGetHotUrl!=null)asyncTaskGetHotUrl.cancel(true);
    }
}
