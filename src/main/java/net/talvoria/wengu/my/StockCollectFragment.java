/*
 * Lists the items returned for one code in a list that pages forward with load-more and shows no
 * loading dialog. The code arrives through the fragment arguments. Each load runs an AsyncTask
 * that calls CollectModelObj.searchList with the code and the shared pagenum. The callback appends
 * or replaces adapter rows and decides whether more pages may exist. onDestroy cancels the latest
 * task so it cannot update the view afterwards.
 */
package net.talvoria.wengu.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.CollectModelObj;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.MyCollectAdapter;
import net.talvoria.wengu.ui.customview.CListView;

public class StockCollectFragment extends BasicFragment implements CListView.IXListViewListener {
    private Activity mActivity;
    private MyCollectAdapter adapter;
    private CListView listView;
    private AsyncTask<Integer, Integer, CollectModelObj> asyncTask;
    private int pagenum=0;
    private String code;

    public StockCollectFragment() {
    }

    /**
     * The code is also saved in the arguments Bundle so it survives when the system recreates the
     * fragment through the no-argument constructor, which leaves the field unset.
     */
    public StockCollectFragment(String code){
        this.code = code;
        Bundle args = new Bundle();
        args.putString("code", code);
        setArguments(args);
    }

    public static StockCollectFragment newInstance(String code){
        return new StockCollectFragment(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, as newInstance does; getArguments() returns null
        // otherwise.
        code = getArguments().getString("code");
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView was assigned in onCreateView, which runs before this callback.
        adapter = new MyCollectAdapter(mActivity);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_collect_listview, null);
        listView = (CListView) view.findViewById(R.id.my_collect_listview);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.lall);
        TextView line = (TextView) view.findViewById(R.id.dialog_line1);
        // The header row and its divider line from the layout are hidden here.
        line.setVisibility(View.GONE);
        ll.setVisibility(View.GONE);
        // Load-more starts enabled, and pull-to-refresh is off after both calls, so paging moves
        // forward through onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        // The first load runs as a non-refresh from pagenum 0.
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


    private void getDataForServer(final boolean isref){
        asyncTask = new AsyncTask<Integer, Integer, CollectModelObj>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A refresh restarts at page 0 before doInBackground reads pagenum; on the first
                // load, load-more is switched off until the page arrives.
                if (isref) {
                    pagenum = 0;
                }
                if(pagenum == 0&&!isref){
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            protected CollectModelObj doInBackground(Integer[] objects) {
                return CollectModelObj.searchList(code, pagenum, mActivity);
            }

            @Override
            protected void onPostExecute(final CollectModelObj model) {
                // Stopped whatever the outcome, so a null result still ends the spinners.
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
                if(model != null) {
                    // Rows are only applied when the code check calls back with isrun true;
                    // otherwise pagenum is unchanged and the same page is requested next time.
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
                        @Override
                        public void invalid(boolean isrun) {
                            if (isrun && mActivity != null) {
                                // Fewer than 20 rows is taken as the last page. Example: 20 rows
                                // keep load-more on and move pagenum from 0 to 1, while 12 rows
                                // turn load-more off.
                                if (model.getCm().size() >= 20) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                // Load-more appends and refresh replaces; both advance pagenum so
                                // it always names the next page to fetch.
                                if (!isref) {
                                    adapter.addAll(model.getCm());
                                    pagenum++;
                                } else {
                                    adapter.reset(model.getCm());
                                    pagenum++;
                                }
                            }
                        }
                    },mActivity);
                }
            }
        };
        asyncTask.execute(0);
    }


    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("StockCollectFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("StockCollectFragment");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) stops onPostExecute for the latest load only, since earlier loads are no
        // longer referenced.
        if(asyncTask!=null){
            asyncTask.cancel(true);
        }
    }
}
