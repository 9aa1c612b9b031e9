/*
 * Shows the questions for one expert in a paged XListView. The ask type and expert id come from
 * the fragment's arguments, and the first page is requested as soon as the activity is created.
 * Each load runs an AsyncTask that fetches one page number. It then passes the result's code to
 * VerifiBackCodeUtils and applies the page only inside its callback. The refresh arrow reloads
 * from page 0 and replaces the list, while the list's load-more callback appends the next page.
 */
package net.talvoria.wengu.qshares.question;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.ExpertQuestionAdapter;
import net.talvoria.wengu.ui.customview.XListView;

public class ExpertQuestionFragment extends BasicFragment implements XListView.IXListViewListener{
    private XListView listView;
    private FragmentActivity mActivity;

    private String expertid;
    private ExpertQuestionAdapter adapter;
    private View holderView;
    private List<QuestionModel> models;
    private AsyncTask<Integer,Integer,QuestionObjModle>  asyncTask;
    private ImageView ref;
    /**
     * Next page to request, counting from 0. A refresh resets it to 0 and each applied page adds
     * one, so after a refresh the next load-more asks for page 1.
     */
    private int pagenum = 0;
    private int asktype = 0;


    public static ExpertQuestionFragment newInstance(){
        return new ExpertQuestionFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=getActivity();
    }
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ExpertQuestionFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("ExpertQuestionFragment");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter=new ExpertQuestionAdapter(mActivity);
        listView.setAdapter(adapter);
        // getArguments must be non-null, so the fragment has to be given a Bundle before it is
        // attached; missing keys fall back to the defaults shown.
        asktype=getArguments().getInt("asktype",2);
        expertid=getArguments().getString("expertid","1111");
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The first load is not a refresh: it appends page 0 to the empty adapter and does not
        // start the arrow animation.
        getDataForServer(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.expert_question_fragment_layout,null);
        listView=(XListView)view.findViewById(R.id.expert_question_listview);
        ref=(ImageView)view.findViewById(R.id.jiantou_ref);
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataForServer(true);
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        getDataForServer(false);
    }

    private void getDataForServer(final boolean isref){
        // A refresh drops a load-more still under way, so its page is not added to the new list.
        if(isref&&asyncTask!=null)asyncTask.cancel(true);
        asyncTask=new AsyncTask<Integer, Integer, QuestionObjModle>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Setting page 0 on refresh makes the second check equal to isref alone.
                if (isref)pagenum = 0;
                if(pagenum==0&&isref){
                    listView.setPullLoadEnable(false);
                    Util.startAnim(ref, mActivity);
                }
            }

            @Override
            protected QuestionObjModle doInBackground(Integer[] objects) {
                return QuestionObjModle.expertQuestionList(mActivity,pagenum,asktype,expertid);
            }

            @Override
            protected void onPostExecute(final QuestionObjModle model) {
                // Recorded before the code check, so models reflects the latest response, or null
                // when there was none, even when the callback does not apply it.
                ExpertQuestionFragment.this.models=model!=null?model.getqModel():null;
                ref.clearAnimation();
                if(listView!=null){
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
                if(model!=null){
                    VerifiBackCodeUtils verifiBackCodeUtils=new VerifiBackCodeUtils();
                    // Nothing is shown unless InvalidCode calls back with isrun true; mActivity is
                    // checked too before any view is touched.
                    verifiBackCodeUtils.InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
                        @Override
                        public void invalid(boolean isrun) {
                            if(isrun&&mActivity!=null) {
                                // Twenty or more items keep load-more on because another page may
                                // follow; fewer switch it off.
                                if (model.getqModel().size() >= 20) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }

                                if(!isref) {
                                    adapter.addAll(model.getqModel());
                                    pagenum++;
                                }else{
                                    adapter.reset(model.getqModel());
                                    pagenum++;
                                }
                                // After each applied page, the app-wide question collection from
                                // WenguApp is emptied.
                                WenguApp.getQuestion().clear();
                            }
                        }
                    },mActivity);
                }
            }
        };
        asyncTask.execute(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from running against a destroyed fragment.
        if(asyncTask!=null)asyncTask.cancel(true);
    }
}
