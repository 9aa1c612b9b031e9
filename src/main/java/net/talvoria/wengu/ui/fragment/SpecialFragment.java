/*
 * Shows a paged list from SpercialModelObj.spercialList in a pull-to-refresh XListView, with a
 * search button that opens stock search with the isspecial flag. getDataForServer is the only
 * loader and shares the pagenum counter across calls. A refresh resets the page to 0 and replaces
 * the adapter's data, while the first load and load-more calls append to it. onRefresh and
 * onLoadMore from the list simply call it with the matching flag.
 */
package net.talvoria.wengu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import net.talvoria.wengu.model.SpecialModel;
import net.talvoria.wengu.model.SpercialModelObj;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.activity.SearchStockActivity;
import net.talvoria.wengu.ui.adapter.SpecialAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.XListView;

public class SpecialFragment extends BasicFragment implements XListView.IXListViewListener {

    private Activity mActivity;
    private XListView listView;
    private ImageView newsImag;
    private AsyncTask<Integer, Integer, SpercialModelObj> asyncTask;
    private SpecialAdapter adapter;
    /**
     * The next page index to request; it grows by one after each accepted response and is reset to
     * 0 by a refresh.
     */
    private int pagenum = 0;
    SharedPreferences sp;

    public boolean isup = false;
    private ImageView search;

    /*
     * 创建一个实例
     */
    public static SpecialFragment newInstance() {
        return new SpecialFragment();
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
        adapter = new SpecialAdapter(mActivity);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.special_fragment_layout, null);
        listView = (XListView) v.findViewById(R.id.special_listview);
        newsImag = (ImageView) v.findViewById(R.id.special_news_img);
        search = (ImageView) v.findViewById(R.id.special_fragment_search_img);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(mActivity, SearchStockActivity.class);
                searchIntent.putExtra("isspecial", true);
                mActivity.startActivity(searchIntent);
            }
        });
        // Pull-refresh is turned off and then on again, so in the end both pull-refresh and
        // load-more are enabled and this fragment receives both callbacks.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // The first page is requested as soon as the view is built, with isref false, so the modal
        // loading dialog is shown.
        getDataForServer(false);
        return v;
    }

    /*
     * 从服务器获取数据
     */
    private void getDataForServer(final boolean isref) {
        asyncTask = new AsyncTask<Integer, Integer, SpercialModelObj>() {
            private HKDialogLoading dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The page is reset before the fetch, so a refresh always asks for page 0.
                if (isref) {
                    pagenum = 0;
                }

                // Only the very first load (page 0, not a refresh) shows the modal dialog and
                // turns load-more off until the response decides again; a pull refresh relies on
                // the list's own indicator.
                if (pagenum == 0 && ! isref) {
                    listView.setPullLoadEnable(false);
                    dialog = new HKDialogLoading(mActivity, R.style.HKDialog);
                    dialog.show();
                }

            }

            @Override
            protected SpercialModelObj doInBackground(final Integer[] objects) {
                // Requests the page numbered by the shared pagenum.
                return SpercialModelObj.spercialList(mActivity, pagenum);
            }

            @Override
            protected void onPostExecute(final SpercialModelObj model) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Both list indicators are stopped whatever the outcome, so a failed or null
                // response does not leave the list spinning.
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
                if (model != null) {
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
                        @Override
                        public void invalid(boolean isrun) {
                            // Rows change only when the code check passes and the activity is
                            // still set; a page of 7 items, for example, turns load-more off.
                            if (isrun && mActivity != null) {
                                if (model.getCm().size() < 20) {
                                    // 如果返回信息的条数小于20条
                                    // ，就不需要执行上拉到底这个操作了
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }
                                // Load-more appends and refresh replaces, and pagenum moves on in
                                // both cases, so after a refresh it is 1 and the next load-more
                                // asks for page 1.
                                if (!isref) {
                                    adapter.addAll(model.getCm());
                                    pagenum ++;
                                } else {
                                    adapter.reset(model.getCm());
                                    pagenum ++;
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
        // Cancels only the most recent fetch, since every call of getDataForServer replaces this
        // reference.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SpecialFragment");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            List<SpecialModel> mDatas = adapter.getmDatas();
            // If any loaded item has viewed equal to 1, the push_info flag is cleared once and the
            // scan stops.
            for(SpecialModel m : mDatas){
                if(m.getViewed()==1){
                    sp.edit().putBoolean("push_info", false).commit();
                    break;
                }
            }
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SpecialFragment");
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads from page 0 and replaces the current rows.
        getDataForServer(true);
    }

    @Override
    public void onLoadMore() {
        // Reaching the bottom fetches the page at the current pagenum and appends it.
        getDataForServer(false);
    }

}
