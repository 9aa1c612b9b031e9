/*
 * Lists the questions one user has asked, a page at a time, inside UserPositionsDetailActivity.
 * The user id travels in the fragment arguments. onCreateView wires the list and refresh arrow and
 * starts the first load, and onActivityCreated then builds the adapter and header. Every load goes
 * through getDataForServer, whose AsyncTask fetches the page given by pagenum for uid and, on a
 * valid reply, replaces or extends the adapter and advances pagenum. Tapping a row opens
 * IssuesInfoActivity with that question.
 */
package net.talvoria.wengu.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.info.IssuesInfoActivity;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.AllaskAdapter;
import net.talvoria.wengu.ui.customview.XListView;

/**
 *
 * 用户的提问
 *
 */
public class UserAskFragment extends BasicFragment implements
        XListView.IXListViewListener {
    /**
     * Holds the last reply that was applied to the list.
     */
    private QuestionObjModle qmo;
    private UserPositionsDetailActivity mActivity;
    private XListView listView;
    /**
     * Page index sent to the server. It starts at 0 and rises by one after each page is
     * applied.
     */
    protected int pagenum = 0;
    protected String uid;
    private AsyncTask<Integer, Integer, QuestionObjModle> asyncTask;
    private ImageView ref;
    private View holderView;
    private AllaskAdapter adapter;

    /**
     * Empty constructor used when the framework recreates the fragment; uid is then restored from
     * the arguments in onCreate.
     */
    public UserAskFragment() {
    }

    /**
     * Stores uid in the arguments as well as the field, so it survives recreation through the
     * empty constructor.
     */
    public UserAskFragment(String uid) {
        this.uid = uid;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
        // The cast means the host must be UserPositionsDetailActivity; any other host throws
        // ClassCastException here.
        mActivity = (UserPositionsDetailActivity) getActivity();
    }

    @Override
    public void onPause() {
        // Ends the analytics page timer under this fragment's own name; onResume starts it again.
        MobclickAgent.onPageEnd("UserAskFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("UserAskFragment");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new AllaskAdapter(mActivity);
        holderView = View.inflate(mActivity,
                R.layout.discovery_fragment_no_tabmenu_holder_view, null);
        // The header is added before the adapter is attached, so it sits above the first question
        // row.
        listView.addHeaderView(holderView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(mActivity, IssuesInfoActivity.class);
                // Resolving the row through parent.getItemAtPosition goes through the list's own
                // adapter, so header rows are accounted for; the question is passed as a
                // Serializable extra under "question".
                intent.putExtra("question", (Serializable) parent.getItemAtPosition(position));
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allask_fragment_layout, null);
        listView = (XListView) view.findViewById(R.id.allask_listview);
        ref = (ImageView) view.findViewById(R.id.jiantou_ref);
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the arrow reloads the list from the first page.
                getDataForServer(true);
            }
        });
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        // The first load starts here, before onActivityCreated creates the adapter; the adapter is
        // used only later, in onPostExecute.
        getDataForServer(true);
        return view;
    }

    /**
     * With isref true, reloads from page 0, spins the arrow and replaces the list. With false,
     * appends the next page. After a refresh pagenum is 1, so the next load-more asks for page 1.
     */
    private void getDataForServer(final boolean isref) {
        asyncTask = new AsyncTask<Integer, Integer, QuestionObjModle>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The reset runs on the UI thread before doInBackground reads pagenum, so a
                // refresh always asks for page 0.
                if (isref) {
                    pagenum = 0;
                }
                // Once pagenum has been reset this reduces to isref. Load-more stays off until
                // the reply decides it again.
                if (pagenum == 0 && isref) {
                    listView.setPullLoadEnable(false);
                    Util.startAnim(ref, mActivity);
                }
            }

            @Override
            protected QuestionObjModle doInBackground(Integer... params) {
                // pagenum is read here, at background time, not when the task was created.
                return QuestionObjModle.userQuestionList(pagenum, uid,
                        mActivity);
            }

            @Override
            protected void onPostExecute(final QuestionObjModle model) {
                // The arrow spin and the load-more footer are stopped for every reply, including a
                // null one.
                ref.clearAnimation();
                if (listView != null) {
                    listView.stopLoadMore();
                }
                // A null reply changes nothing further: the list and pagenum stay as they were,
                // and after a refresh load-more stays off.
                if (model != null) {
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(),
                            new VerifiBackCodeUtils.Invalid() {
                                @Override
                                public void invalid(boolean isrun) {
                                    // Results are applied only when the code check reports isrun
                                    // true and the activity reference is set.
                                    if (isrun && mActivity != null) {
                                        qmo = model;
                                        // A full page means there may be more. A reply of 20 or
                                        // more questions keeps load-more on, while a reply of 12
                                        // turns it off as the last page.
                                        if (model.getqModel().size() >= 20) {// 默认分页是20条
                                            listView.setPullLoadEnable(true);
                                        } else {
                                            listView.setPullLoadEnable(false);
                                        }
                                        // pagenum rises only after a page is applied, so a failed
                                        // request retries the same page.
                                        if (!isref) {// 加载更多
                                            adapter.addAll(model.getqModel());
                                            pagenum++;
                                        } else {
                                            // A refresh replaces the adapter contents, dropping
                                            // rows from earlier pages.
                                            adapter.reset(model.getqModel());

                                            pagenum++;
                                        }
                                        // Clears the app-wide question collection held by WenguApp
                                        // after each applied page.
                                        WenguApp.getQuestion().clear();
                                    }
                                }
                            }, mActivity);
                }
            }
        };
        // The 0 passed to execute is never read; doInBackground takes the page number from
        // pagenum.
        asyncTask.execute(0);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Each load-more creates a new task and overwrites asyncTask, so onDestroy cancels only
        // the most recent one.
        getDataForServer(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask != null) {
            // Cancelling with true interrupts the background call. AsyncTask then runs onCancelled
            // instead of onPostExecute, so no views are touched after destruction.
            asyncTask.cancel(true);
        }
    }
}
