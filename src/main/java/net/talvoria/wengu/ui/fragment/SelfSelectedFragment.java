/*
 * Shows the user's watch list of stocks with a total profit line, and keeps a local database of
 * holdings in step with the server. Each resume or refresh tap runs getDataForServer. It fetches a
 * page of the list, stores it in the current user's selected-stock map and hands the codes to
 * loadStockData, which fetches quotes, fills the adapter, writes latest prices to the database and
 * reads the total back. Swiping a row offers edit, ask and delete, and successful edits and
 * deletions re-upload the total through updataTotalPrice. The day toggle rewrites stored profits
 * as today's or since-purchase figures.
 */
package net.talvoria.wengu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.MyStockModel;
import net.talvoria.wengu.model.MyStockModelObj;
import net.talvoria.wengu.model.StockModel;
import net.talvoria.wengu.model.UserModel;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.activity.SearchStockActivity;
import net.talvoria.wengu.ui.activity.StockInfoActivity;
import net.talvoria.wengu.ui.adapter.OptionalAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.SlideListView2;
import net.talvoria.wengu.ui.customview.XListView;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the IObjectConvert for its own requests, so DataAccessService results come back
 * as the raw response string. Of the XListView listener methods only onLoadMore acts, loading the
 * next page.
 */
public class SelfSelectedFragment extends BasicFragment implements XListView.IXListViewListener,IObjectConvert{


    /**
     * Latest list-fetch task, kept so onDestroy can cancel it; each getDataForServer call
     * overwrites it.
     */
    private AsyncTask<Integer, Integer, MyStockModelObj> asyncTask;
    private ImageView addStockImg, theDayImg, searchImg, ref;
    private SlideListView2 listView;
    private LinearLayout addStockLayout;
    public OptionalAdapter adapter;
    private Activity mActivity;
    private RelativeLayout theDayLayout;
    private TextView totalProfit;
    private DBManager dbManager;
    /**
     * Quote list written by loadStockData's background step and read in its onPostExecute on the
     * UI thread.
     */
    private List<StockModel> sm;
    private SharedPreferences prefs;
    /**
     * Index of the next page for load-more. A refresh sets it to 0 and every completed load adds
     * one, so after a refresh the next load-more asks for page 1.
     */
    private int pagenum;

    private ArrayList<MyStockModel> mDatas = new ArrayList<MyStockModel>();
    public SelfSelectedFragment() {
    }

    public static SelfSelectedFragment newInstance() {
        return new SelfSelectedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity, preferences and database are captured here, before onActivityCreated
        // builds the adapter on dbManager; onDestroy closes and nulls dbManager.
        mActivity = getActivity();
        ThemeUtils.hideActionBar(mActivity);
        prefs = PrefsUtil.get(mActivity);
        dbManager = new DBManager(mActivity);
    }

    private String cacheFile = "optional_stock_file";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views bound in onCreateView exist by now. The adapter must be created before
        // showView, which reads its list, and before setAdapterClickLitener registers on it.
        adapter = new OptionalAdapter(mActivity,dbManager);
        showView();
        setOnclickLitener();
        setAdapterClickLitener();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                   // A Handler made here binds to the UI thread's looper, so the activity starts
                   // in a later message; the position is looked up in the adapter's list at that
                   // time.
                   Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, StockInfoActivity.class);
                            intent.putExtra("stockCode", adapter.getmDatas().get(position).getCode());
                            mActivity.startActivity(intent);
                        }
                    });

                }
            });

    }

    /**
     * Wires the day toggle, the add button and the search button; called once from
     * onActivityCreated, after onCreateView has bound the views.
     */
    public void setOnclickLitener() {
        theDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the opposite of the current selection: selected means today's
                // profit, unselected means profit since purchase.
                boolean issele = false;
                if (theDayImg.isSelected()) {
                    issele = false;
                } else {
                    issele = true;
                }
                theDayImg.setSelected(issele);
                if (issele) {
                    List<StockModel> mDatas = adapter.getmDatas();
                    double total = 0;
                    for (StockModel m : mDatas) {
                        if (m.isEdit()) {
                            // The stored row is read as purchase price at index 0 and share count
                            // at index 1, and only for rows marked edited.
                            String[] prices = dbManager.getStockById(m.getCode());
                            int sotcknum = Integer.valueOf(prices[1]);
                            // Today's profit uses the previous close: latest 10.50, close 10.00
                            // and 200 shares give (10.50 - 10.00) * 200 = 100, which is stored and
                            // added to the running total.
                            double toadyPrice = (m.getZuixinjia()- m.getZuoshou()) * sotcknum;
                            dbManager.updataTestProfit(toadyPrice + "", m.getCode());
                            total += toadyPrice;
                            // The running total is shown with two decimals via Util.convertFloat
                            // and is updated after each edited row.
                            setTotalPrice(Util.convertFloat(total + "", 2));
                        }
                    }
                } else {
                    List<StockModel> mDatas = adapter.getmDatas();
                    for (StockModel m : mDatas) {
                        if (m.isEdit()) {
                            String[] prices = dbManager.getStockById(m.getCode());
                            int sotcknum = Integer.valueOf(prices[1]);
                            double sotckprice = Double.valueOf(prices[0]);
                            // Since-purchase profit uses the stored price instead: latest 10.50,
                            // bought at 9.00, 200 shares give (10.50 - 9.00) * 200 = 300.
                            double toadyPrice = (m.getZuixinjia()- sotckprice) * sotcknum;
                            dbManager.updataTestProfit(toadyPrice + "", m.getCode());
                        }
                    }
                    // In this mode the total is read back from the database after the rows are
                    // rewritten, not summed locally.
                    String zong = dbManager.getTotalStockPrice();
                    setTotalPrice(zong);
                }
                adapter.notifyDataSetChanged();
            }
        });
        addStockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, SearchStockActivity.class);
                // Started on the activity, so the search result is delivered to the activity's
                // onActivityResult with the add-stock request code, not to this fragment.
                mActivity.startActivityForResult(intent, ActivityCodeUtil.OPTIONAL_ADD_STOCK_REQUEST_CODE);
            }
        });
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens the same screen without asking for a result.
                Intent intent = new Intent(mActivity, SearchStockActivity.class);
                mActivity.startActivity(intent);
            }
        });

    }

    /**
     * Handles the buttons revealed by swiping a row; position is the row's index in
     * adapter.getmDatas() at the moment of the tap.
     */
    public void setAdapterClickLitener() {
        adapter.setOnRightItemClickListener(new OptionalAdapter.onRightItemClickListener() {

            @Override
            public void onRightItemClick(View v, final int position) {
                if (adapter != null) {
                    if (v.getId() == R.id.item_right_edit) {
                        // Each action first closes the swiped row.
                        listView.scrollBack();
                        DialogUtil.showEditStockDialog(mActivity, new DialogUtil.StockEditCallBack() {
                                    @Override
                                    public void editCallback(String stockNum, String stockPrice) {
                                        // Both dialog fields must be non-empty; otherwise an error
                                        // dialog appears and nothing changes.
                                        if (!stockNum.equals("") && !stockPrice.equals("")) {
                                            adapter.getmDatas().get(position).setEdit(true);
                                            // Per-share gain against the entered cost: latest
                                            // 12.30 and cost 11.80 give 0.50, so 100 shares give a
                                            // test profit of 0.50 * 100 = 50.
                                            float price = Float.parseFloat( adapter.getmDatas().get(position).getZuixinjia()+"") - Float.parseFloat(stockPrice);// 一开始的盈亏
                                            adapter.getmDatas().get(position).setStockPrice(Float.valueOf(stockPrice));
                                            adapter.getmDatas().get(position).setEdit_price(price);
                                            adapter.getmDatas().get(position).setEdit_total_num(Integer.parseInt(stockNum));
                                            adapter.getmDatas().get(position).setTestProfit(Integer.parseInt(stockNum)
                                                    * price);
                                            // The server record is found by code in the current
                                            // user's selected-stock map, which getDataForServer
                                            // fills. Its stake fields are set here so addStock
                                            // sends the new holding.
                                            final MyStockModel msm = WenguApp.getCurrUserModel().getSelectedStock(adapter.getmDatas()
                                                    .get(position).getCode());
                                            msm.setHasstake(Integer.valueOf(stockNum));
                                            msm.setStakeprice(Double.valueOf(stockPrice));
                                            // The row is marked edited before the upload.
                                            // addStock's result step sets the flag again from the
                                            // database and the server reply.
                                            addStock(msm, adapter.getmDatas()
                                                    .get(position), stockNum, stockPrice, price);
                                            adapter.notifyDataSetChanged();
                                        }else{
                                            DialogUtil.showEditErrorDialog(mActivity);
                                        }
                                    }
                                }, adapter.getmDatas().get(position).getEdit_total_num() + "",
                                adapter.getmDatas().get(position).getStockPrice() + "");

                    } else if (v.getId() == R.id.item_right_ask) {
                        listView.scrollBack();
                        // The question screen opens 200 ms after the row scrolls back, on the UI
                        // thread, with tab position 1 and the row's code.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mActivity, QuestionTabActivity.class);
                                intent.putExtra("position", 1);
                                intent.putExtra("scode", adapter.getmDatas().get(position)
                                                .getCode());
                                mActivity.startActivity(intent);
                            }
                        }, 200);
                    } else  if (v.getId() == R.id.item_right_delete) {
                        listView.scrollBack();
                        // The record, and so the server id to delete, is resolved now while
                        // position still refers to the tapped row; the request itself starts 200
                        // ms later.
                        final MyStockModel msm = WenguApp.getCurrUserModel().getSelectedStock(adapter.getmDatas()
                                .get(position).getCode());
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deleteStock(msm.getId(), position);
                            }
                        }, 200);
                    }
                    // Runs right after an action starts, before the dialog is answered or a
                    // delayed task runs; the edit and delete paths redraw the list again
                    // themselves.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the total profit label with a yuan sign; the figure passes through Util.NumberToWan
     * first.
     */
    public void setTotalPrice(String price) {
        totalProfit.setText("总盈亏：￥"+Util.NumberToWan(price));
        totalProfit.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment's container attaches the returned view.
        View view = inflater.inflate(R.layout.optional_fragment_layout, null);
        theDayImg = (ImageView) view.findViewById(R.id.optional_fragment_the_day_img);
        addStockImg = (ImageView) view.findViewById(R.id.optional_fragment_add_img);
        listView = (SlideListView2) view.findViewById(R.id.optional_fragment_listview);
        listView.initSlideMode(SlideListView2.MOD_RIGHT);
        addStockLayout = (LinearLayout) view.findViewById(R.id.optional_fragment_add_layout);
        theDayLayout = (RelativeLayout) view.findViewById(R.id.optional_fragment_layout);
        totalProfit = (TextView) view.findViewById(R.id.optional_fragment_profit_text);
        searchImg = (ImageView) view.findViewById(R.id.optional_fragment_search_img);
        ref = (ImageView) view.findViewById(R.id.jiantou_ref);
       // The arrow image acts as the refresh button: it reloads from page 0 and spins while the
       // request runs.
       ref.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               getDataForServer(true);
           }
       });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SelfSelectedFragment");
        // The list reloads from page 0 on every resume, including returns from the search and
        // stock detail screens.
        getDataForServer(true);
        // adapter is null only before onActivityCreated has run.
        if (adapter != null) {
            showView();
        }
    }
    private AsyncTask<Integer, Integer, String> asyncTaskPrice;

    /**
     * Uploads the new total as the account money, with the device channel, under a loading dialog.
     * addStock and deleteStock call it after recomputing the total from the database.
     */
    public void updataTotalPrice( final String price) {
        asyncTaskPrice = new AsyncTask<Integer, Integer, String>() {
            private HKDialogLoading dialogLoading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogLoading = new HKDialogLoading(mActivity, R.style.HKDialog);
                dialogLoading.show();
            }

            @Override
            protected String doInBackground(Integer...objects) {
                // Unlike the other requests this is a full URL built with buildUrlWithNameParams;
                // accountmoney and channel are filled in here.
                String url = "http://api.app.example/api/my/updateuseraccount?accountmoney={:accountmoney}&channel={:channel}&androidid={:androidid}&userid={:userid}";
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("accountmoney",price);
                requestParams.put("channel", DeviceInfo.instance(mActivity).channel);
                // Passing this fragment as the converter returns the response body as a String; a
                // null result is treated as failure below.
                return (String) DataAccessService.getObject(mActivity,
                        UrlHelper.buildUrlWithNameParams(url, requestParams, mActivity),
                        "utf-8", true, SelfSelectedFragment.this, true);
            }

            @Override
            protected void onPostExecute(String model) {
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                // The dialog is dismissed before the activity check, so it closes even when the
                // fragment has no activity.
                if (mActivity == null) {
                    return;
                }
                try {
                    // a missing response counts as a failed submission
                    if(model != null && new JSONObject(model).getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS){
                        Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "对不起，提交失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(mActivity, "对不起，提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        asyncTaskPrice.execute(0);
    }


    /**
     * With a null or empty list the add-stock prompt replaces the list; called after every change
     * to the rows.
     */
    public void showView() {
        if (adapter.getmDatas() == null || adapter.getmDatas().size() == 0) {
            addStockLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            addStockLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Load-more asks for page pagenum, the page after the last one loaded.
        getDataForServer(false);

    }

    /**
     * Fetches one page of the user's list. isref true restarts from page 0 and replaces the
     * adapter's rows on success; false appends the next page.
     */
    private void getDataForServer(final boolean isref) {
        asyncTask = new AsyncTask<Integer, Integer, MyStockModelObj>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(isref){
                    pagenum = 0;
                }
                // The spin starts only for refreshes; onPostExecute clears it when the request
                // finishes.
                if(pagenum == 0 && isref){
                    Util.startAnim(ref,mActivity);
                }

            }

            @Override
            protected MyStockModelObj doInBackground(Integer... objects) {
                return MyStockModelObj.myStockList(mActivity,isref ? 0 : pagenum);
            }

            @Override
            protected void onPostExecute(final MyStockModelObj model) {
                ref.clearAnimation();
                if (model != null) {
                    // The reply code goes through VerifiBackCodeUtils, and the list is used only
                    // when its callback passes isrun true.
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
                        @Override
                        public void invalid(boolean isrun) {
                            if (isrun) {
                                if(mActivity == null){
                                    return;
                                }
                                if(model.getStocks() != null){
                                    // The codes keep the server's order for the quote request, and
                                    // the map keyed by code lets the edit and delete actions find
                                    // each row's record. A repeated code appears twice in the list
                                    // but keeps only its last record in the map.
                                    List<String> codes = new ArrayList<String>();
                                    HashMap<String, MyStockModel> models = new HashMap<String, MyStockModel>();
                                    for (MyStockModel m : model.getStocks()) {
                                        codes.add(m.getStockcode());
                                        models.put(m.getStockcode(), m);
                                    }
                                    // When a user is present, their selected-stock map is replaced
                                    // with the stocks of this page.
                                    UserModel um = WenguApp.getCurrUserModel();
                                    if (um != null) {
                                        um.setSelectedStock(models);
                                    }
                                    if(model.getStocks().size()>=0){
                                        loadStockData(codes,isref);
                                    }
                                }else{
                                    // With no stock list in the reply, the rows stay as they are
                                    // and are only redrawn.
                                    adapter.notifyDataSetChanged();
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
     * Fetches quotes for the given codes off the UI thread. Then, on the UI thread, it updates the
     * rows, the database prices and the total.
     */
    private void loadStockData( final List<String> codes ,final boolean isref) {
        android.os.AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                sm = StockModel.getStockList(codes, mActivity);

                return 0;
            }

            @Override
            protected void onPostExecute(Integer datas) {
                int size = sm.size();
                // Load-more appends the page and refresh replaces the list. pagenum advances
                // either way, so the next load-more asks for the following page.
                if (!isref) {
                    adapter.addAll(sm);
                    pagenum++;
                } else {
                    adapter.reset(sm);
                    pagenum++;
                }
                // The toggle resets to since-purchase mode, matching the total read from the
                // database below.
                theDayImg.setSelected(false);
                List<StockModel> sm = adapter.getmDatas();
                for (StockModel m : sm) {
                    if(m!= null && dbManager != null) {
                        // Each row's latest price is written to its database entry before the
                        // total is read.
                        dbManager.updateStockPreice(m.getZuixinjia(), m.getCode());
                    }
                }
                String zong = null;
                // Any exception while reading or showing the total is swallowed, and then showView
                // is also skipped for this load.
                try {
                    zong = dbManager.getTotalStockPrice();
                    setTotalPrice(zong+"");
                    showView();
                }catch (Exception e){

                }
            }
        };
        asyncTask.execute();
    }

    private AsyncTask<Integer, Integer, String> asyncTaskadd;
    /**
     * Uploads a holding entered in the edit dialog. myStock carries the server id, code, name and
     * new stake, and sm is the row whose latest price is sent. stockNum, stockPrice and price are
     * kept for the local record.
     */
    private void addStock( final MyStockModel myStock,final StockModel sm,final String stockNum,final String stockPrice,final float price) {
        asyncTaskadd = new AsyncTask<Integer, Integer, String>() {
            private HKDialogLoading dialogLoading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogLoading = new HKDialogLoading(mActivity, R.style.HKDialog);
                dialogLoading.show();
            }

            @Override
            protected String doInBackground(Integer... objects) {
                String apiUlr = "/api/my/savemystock?userid={:userid}&id={:id}&stockcode={:stockcode}&stockname={:stockname}&hasstake={:hasstake}&stakeprice={:stakeprice}&stockprice={:stockprice}&androidid={:androidid}";
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("stakeprice", myStock.getStakeprice()+"");
                requestParams.put("userid",WenguApp.getCurrUserModel().getId());
                requestParams.put("id", myStock.getId());
                requestParams.put("stockcode", myStock.getStockcode());
                requestParams.put("stockname", myStock.getStockname());
                requestParams.put("hasstake", myStock.getHasstake()+"");
                // The current quote goes along with the stake price and share count.
                requestParams.put("stockprice", sm.getZuixinjia()+"");
                return (String) DataAccessService.getObject(mActivity,
                        UrlHelper.buildAPIUrlWithNameParams(apiUlr, requestParams, mActivity),
                        "utf-8", true, SelfSelectedFragment.this, true);
            }

            @Override
            protected void onPostExecute(String model) {
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                // Until the server takes the holding, the row counts as edited only if one was
                // stored for it before.
                if (dbManager != null) {
                    sm.setEdit(dbManager.getStockById(sm.getCode()) != null);
                }
                if (mActivity == null || model == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(model);
                    if(json.getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS){
                        Toast.makeText(mActivity, "添加成功", Toast.LENGTH_SHORT).show();
                        // The local record stores the count, the cost and the since-purchase
                        // profit: 0.50 per share times 100 shares is saved as 50.0.
                        dbManager.addStock(sm.getCode(), stockNum, stockPrice, price
                                * Integer.parseInt(stockNum) + "");
                        sm.setEdit(true);

                        // This first total is shown right away and then replaced by the one read
                        // after the loop.
                        String zong = dbManager.getTotalStockPrice();
                        // The toggle goes back to since-purchase mode because the total shown is
                        // read from the database.
                        theDayImg.setSelected(false);
                        setTotalPrice(zong);
                        List<StockModel> mDatas = adapter.getmDatas();
                        // Every edited row's stored profit is recomputed as since purchase, as the
                        // toggle's off branch does, so the uploaded total matches the reset
                        // toggle.
                        for (StockModel m : mDatas) {
                            if (m.isEdit()) {
                                String[] prices = dbManager.getStockById(m.getCode());
                                int sotcknum = Integer.valueOf(prices[1]);
                                double sotckprice = Double.valueOf(prices[0]);
                                double toadyPrice = (m.getZuixinjia()- sotckprice) * sotcknum;
                                dbManager.updataTestProfit(toadyPrice + "", m.getCode());
                            }
                        }
                        zong = dbManager.getTotalStockPrice();
                        setTotalPrice(zong);
                        // Uploaded once every row holds its since-purchase profit again.
                        updataTotalPrice(zong);
                        adapter.notifyDataSetChanged();
                    } else if (json.getInt("code") == 2) {
                        Toast.makeText(mActivity, "对不起，不能重复添加", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "对不起，添加失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unparsable replies are only logged; the edit flag set above stays.
                    e.printStackTrace();
                }
            }
        };
        asyncTaskadd.execute(0);
    }

    private AsyncTask<Integer, Integer, String> asyncTaskdelete;

    /**
     * Deletes one stock on the server by record id. On success it removes the stock locally and
     * from the list by position, then recomputes and uploads the total.
     */
    private void deleteStock( final String id, final int position) {
        asyncTaskdelete = new AsyncTask<Integer, Integer, String>() {
            private HKDialogLoading dialogLoading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogLoading = new HKDialogLoading(mActivity, R.style.HKDialog);
                dialogLoading.show();
            }

            @Override
            protected String doInBackground(Integer...objects) {
                String apiUrl = "/api/my/deletemystock?userid={:userid}&id={:id}&androidid={:androidid}";
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("userid", WenguApp.getCurrUserModel().getId());
                requestParams.put("id", id);
                return (String) DataAccessService.getObject(mActivity,
                        UrlHelper.buildAPIUrlWithNameParams(apiUrl, requestParams, mActivity),
                        "utf-8", true, SelfSelectedFragment.this, true);
            }

            @Override
            protected void onPostExecute(String model) {
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                if (mActivity == null || model == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(model);
                    if (json.getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS) {
                        Toast.makeText(mActivity, "已删除", Toast.LENGTH_SHORT).show();
                        // The holding and the watch-list entries are both removed by code, read
                        // from the row before it leaves the adapter list.
                        dbManager.deleteStockById(adapter.getmDatas().get(position).getCode());
                        dbManager.deleteStockZixuanById(adapter.getmDatas().get(position).getCode());
                        adapter.getmDatas().remove(position);
                        adapter.notifyDataSetChanged();
                        // The rows' stored profits go back to since purchase, as a reload does,
                        // before the total is read.
                        for (StockModel m : adapter.getmDatas()) {
                            dbManager.updateStockPreice(m.getZuixinjia(), m.getCode());
                        }
                        String zong = dbManager.getTotalStockPrice();
                        setTotalPrice(zong);
                        theDayImg.setSelected(false);
                        // When the last stock goes, the add-stock prompt takes the list's place.
                        showView();
                        updataTotalPrice(zong);
                    } else if (json.getInt("code") == 2) {
                        // Code 2 shows a message that the stock was already deleted.
                        Toast.makeText(mActivity, "对不起，此股您已删除", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "对不起，删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        asyncTaskdelete.execute(0);
    }



    @Override
    public void onPause() {
        // Page timing ends before the superclass pause, pairing with onPageStart in onResume.
        MobclickAgent.onPageEnd("SelfSelectedFragment");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a task keeps its onPostExecute from running, since that callback would touch
        // the views and the database after this point.
        if(asyncTask != null){
            asyncTask.cancel(true);
        }
        if(asyncTaskadd != null){
            asyncTaskadd.cancel(true);
        }
        if(asyncTaskdelete != null){
            asyncTaskdelete.cancel(true);
        }
        if(asyncTaskPrice != null){
            asyncTaskPrice.cancel(true);
        }
        // The database is closed and the field nulled last; loadStockData and addStock check
        // dbManager for null before their first use of it.
        dbManager.closeDB();
        dbManager = null;
    }

    /**
     * Returns the response body unchanged, which is why the request calls cast their results to
     * String.
     */
    @Override
    public Object convert(String strResult) {
        return strResult;
    }
}
