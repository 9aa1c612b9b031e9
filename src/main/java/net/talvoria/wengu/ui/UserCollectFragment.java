/*
 * Lists the items one user has collected, paged from the server inside
 * UserPositionsDetailActivity. The uid comes from the fragment arguments. onCreateView wires the
 * list and refresh arrow, and onActivityCreated builds the adapter and header before starting the
 * first load, so the adapter exists before any reply arrives. getDataForServer runs one AsyncTask
 * per request: it reads pagenum in the background and, on a valid reply, replaces or extends the
 * adapter and advances pagenum. The arrow reloads the list, and the list's load-more appends the
 * next page.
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

/**
 *
 * 用户的收藏
 *
 */
public class UserCollectFragment extends BasicFragment implements
        XListView.IXListViewListener {
    private XListView listView;
    /**
     * Next page index to request. It starts at 0, is reset to 0 on each refresh and rises by one
     * after each applied page.
     */
    protected int pagenum;
    private AsyncTask<Integer, Integer, CollectModelObj> asyncTask;
    private int pagersize = 0;
    protected String uid;
    /**
     * Set in onCreate by casting the host, so the host must be UserPositionsDetailActivity.
     */
    private UserPositionsDetailActivity mActivity;
    private MyCollectAdapter adapter;
    private ImageView ref;
    private View holderView;

    /**
     * Empty constructor used for framework recreation; uid is restored from the arguments in
     * onCreate.
     */
    public UserCollectFragment() {
    }

    /**
     * Puts uid in the arguments too, so it outlives recreation through the empty constructor.
     */
    public UserCollectFragment(String uid) {
        this.uid = uid;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
        mActivity = (UserPositionsDetailActivity) getActivity();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("UserCollectFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("UserCollectFragment");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MyCollectAdapter(mActivity);
        holderView = View.inflate(mActivity,
                R.layout.discovery_fragment_no_tabmenu_holder_view, null);
        listView.addHeaderView(holderView);
        listView.setAdapter(adapter);
        // Loading starts only after the adapter and header are in place.
        getDataForServer(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.user_positions_fragment_layout, null);
        listView = (XListView) view.findViewById(R.id.user_positions_listview);
        ref = (ImageView) view.findViewById(R.id.jiantou_ref);
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataForServer(true);
            }
        });
        // Load-more is enabled here but switched off again while a refresh runs, until a reply
        // decides it.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        return view;
    }

    /**
     * With isref true, reloads from page 0 and replaces the list. With false, appends the next
     * page using the current pagenum.
     */
    private void getDataForServer(final boolean isref) {
        asyncTask = new AsyncTask<Integer, Integer, CollectModelObj>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This runs on the UI thread before doInBackground reads pagenum, so a refresh
                // always asks for page 0.
                if (isref) {
                    pagenum = 0;
                }
                // Once pagenum has been reset this reduces to isref: a refresh hides load-more and
                // spins the arrow, while a load-more request does neither.
                if (pagenum == 0 && isref) {
                    listView.setPullLoadEnable(false);
                    Util.startAnim(ref, mActivity);
                }
            }

            @Override
            protected CollectModelObj doInBackground(Integer... params) {
                // pagenum is read on the background thread when the task runs, not when it was
                // created.
                return CollectModelObj.userCollectList(mActivity, uid, pagenum);
            }

            @Override
            protected void onPostExecute(final CollectModelObj model) {
                // The arrow and load-more footer are stopped for every reply; a null reply leaves
                // the list and pagenum unchanged.
                ref.clearAnimation();
                if (listView != null) {
                    listView.stopLoadMore();
                }
                if (model != null) {
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(),
                            new VerifiBackCodeUtils.Invalid() {
                                @Override
                                public void invalid(boolean isrun) {
                                    // Only a reply that passes the code check with isrun true,
                                    // while the activity reference is set, changes the list.
                                    if (isrun && mActivity != null) {
                                        // A reply of 20 items keeps load-more on, while a reply of
                                        // 7 turns it off as the final page.
                                        if (model.getCm().size() >= 20) {// 默认分页是20条
                                            listView.setPullLoadEnable(true);
                                        } else {
                                            listView.setPullLoadEnable(false);
                                        }
                                        if (!isref) {// 加载更多
                                            adapter.addAll(model.getCm());
                                            // Because pagenum advances only here, a failed
                                            // load-more asks for the same page again. For example,
                                            // after a refresh pagenum is 1, and a failed page-1
                                            // request leaves it at 1.
                                            pagenum++;
                                        } else {
                                            // A refresh replaces the list, so afterwards pagenum
                                            // is 1 and the next load-more requests page 1.
                                            adapter.reset(model.getCm());
                                            pagenum++;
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
    }

    @Override
    public void onLoadMore() {
        getDataForServer(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask != null) {
            // cancel(true) interrupts the request, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            asyncTask.cancel(true);
        }
    }
}
