/*
 * Shows the user's shared items in a paged pull-to-refresh list and lets the user clear them all.
 * Each load runs an AsyncTask that fetches one page through CollectModelObj.shareList using the
 * shared pagenum counter. Its callback then appends to or replaces the adapter rows and decides
 * whether load-more stays on. The clear button asks for confirmation, sends a clean request
 * through DataAccessService, and reloads from page zero on success. onCreateView must assign the
 * views before onActivityCreated attaches the adapter, and onDestroy cancels both tasks so their
 * callbacks stop.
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

public class MyShareFragment extends BasicFragment implements XListView.IXListViewListener, IObjectConvert {
    /**
     * Cached from getActivity() in onCreate; the task callbacks check it for null before touching
     * the UI.
     */
    private Activity mActivity;
    private SharedPreferences sp;
    private MyCollectAdapter adapter;
    private XListView listView;
    /**
     * Held so onDestroy can cancel it; each new load overwrites the reference, so only the latest
     * load is reachable for cancelling.
     */
    private AsyncTask<Integer, Integer, CollectModelObj> asyncTask;
	private AsyncTask<Integer, Integer, String> asyncTaskclear;
    /**
     * Zero-based index of the next page to request; set to 0 on refresh and advanced by one after
     * every accepted response.
     */
    private int pagenum=0;
    private TextView clear;
    private LinearLayout ll;

	private int isFromMe;

	public MyShareFragment() {
	}

	public MyShareFragment(int type){
		isFromMe = type;
	}

	public static MyShareFragment newInstance(int type){
		return new MyShareFragment(type);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        sp = PrefsUtil.get(mActivity);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MyShareFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("MyShareFragment");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView was assigned in onCreateView, which runs before this callback, so it is
        // non-null here.
        adapter = new MyCollectAdapter(mActivity);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_collect_listview, null);
        listView = (XListView) view.findViewById(R.id.my_collect_listview);
        clear = (TextView) view.findViewById(R.id.clear_all);
        ll=(LinearLayout) view.findViewById(R.id.lall);
        // The clear request only starts after the user confirms in DialogUtil's dialog; "myshare"
        // is sent as the type of list to clean.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.clearQuestionDialog(getActivity(), new DialogUtil.ClearQuestionAction() {
                    @Override
                    public void clear() {
                        clearAll("myshare");
                    }
                });
            }
        });

        // Load-more starts enabled, and the last of the two pull-refresh calls leaves
        // pull-to-refresh on.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // The initial load runs as a non-refresh at pagenum 0, which is the case that shows the
        // blocking loading dialog.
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
            private HKDialogLoading dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A refresh always restarts at page 0, and this must be settled before
                // doInBackground reads pagenum.
                if (isref) {
                    pagenum = 0;
                }
                // Only the very first load shows the dialog, and load-more is switched off
                // meanwhile so the user cannot pull for more while page 0 is loading.
                if(pagenum == 0&&!isref){
                    listView.setPullLoadEnable(false);
                    dialog = new HKDialogLoading(mActivity,R.style.HKDialog);
                    dialog.show();
                }
            }

            @Override
            protected CollectModelObj doInBackground(Integer[] objects) {
                // pagenum is read on the worker thread; it was fixed in onPreExecute and only
                // changes again in onPostExecute.
                return CollectModelObj.shareList(mActivity,pagenum);
            }

            @Override
            protected void onPostExecute(final CollectModelObj model) {
                // dialog is null on every load except the first, see onPreExecute.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Both indicators are stopped whatever the outcome, so a null or rejected response
                // still ends the spinners.
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
                if(model!=null) {
                    // The list is only updated when the code check calls back with isrun true;
                    // otherwise the page is dropped and pagenum stays unchanged.
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
                        @Override
                        public void invalid(boolean isrun) {
                            if (isrun && mActivity != null) {
                                // A full page of 20 means more may exist. Example: 20 rows on page
                                // 0 keep load-more on and pagenum becomes 1; 7 rows on page 1 turn
                                // it off and pagenum becomes 2.
                                if (model.getCm().size() >= 20) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                // Load-more appends; refresh replaces the rows, and pagenum, reset
                                // to 0 in onPreExecute, becomes 1 so the next load-more asks for
                                // page 1.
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

	public void clearAll(final String type){
		asyncTaskclear = new AsyncTask<Integer, Integer, String>() {
			private HKDialogLoading dialogLoading;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialogLoading = new HKDialogLoading(mActivity,R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			protected String doInBackground(Integer[] objects) {
				Map<String,String> requestParams = new HashMap<String, String>();
				requestParams.put("type", type);
				// The map fills only the {:type} placeholder; the result can be cast to String
				// because convert below returns the raw response text.
				return (String) DataAccessService.getObject(mActivity, UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/my/cleanbytype?type={:type}&androidid={:androidid}&userid={:userid}", requestParams, mActivity), "utf-8", true, MyShareFragment.this,true);

			}

			@Override
			protected void onPostExecute(final String model) {
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				if (mActivity != null) {
					// A code other than BACK_SUCCESS, unparsable JSON or a missing code all show a
					// failure toast; on success the list reloads as a refresh from page 0, so the
					// cleared result replaces the old rows.
					try {
						JSONObject json = new JSONObject(model);
						if(json.getInt("code")==VerifiBackCodeUtils.BACK_SUCCESS){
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
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps AsyncTask from calling onPostExecute afterwards, so neither task
        // updates views after the fragment is destroyed.
        if(asyncTask!=null){
            asyncTask.cancel(true);
        }
		if(asyncTaskclear!=null){
			asyncTaskclear.cancel(true);
		}
    }

	@Override
	public Object convert(String datastr) {
		return datastr;
	}
}
