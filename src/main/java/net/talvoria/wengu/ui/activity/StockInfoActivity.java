/*
 * Shows one stock's detail screen: the latest quote figures, four chart images, question and news
 * tabs, and a label that adds the stock to the user's watchlist or removes it. onCreate binds the
 * views and builds the chart tabs, then reads the stock code from the intent. getForServer fetches
 * the user's watchlist and stores it in the current user model. It then calls loadStockData, which
 * looks up the quote, fills the views and, on the first load only, builds the lower tabs. The
 * shared stockModel field connects these steps: the click handlers, the tab handler and the add
 * and delete tasks all read it. addStock, deleteStock and getDataForServer send requests to the
 * server and then refresh the label.
 */
package net.talvoria.wengu.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.framework.util.NumberUtils;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.model.MyStockModel;
import net.talvoria.wengu.model.MyStockModelObj;
import net.talvoria.wengu.model.StockModel;
import net.talvoria.wengu.model.UserModel;
import net.talvoria.wengu.my.StockCollectFragment;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.qshares.question.StockQuestionFragment;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.TabHostUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to DataAccessService.getObject, and its convert returns the response text
 * unchanged. The add and delete tasks cast that result to String and parse it as JSON.
 */
public class StockInfoActivity extends BasicActivity implements TabHost.OnTabChangeListener, IObjectConvert {

    /**
     * The fragment last shown by showToFront. It is null until the first lower tab is selected,
     * and then showToFront only replaces the container's content.
     */
    private Fragment currentFragment;

    /**
     * Chart tab titles read in initImageTabHost. Each one is both a tab's tag and its indicator
     * text.
     */
    private String hourTitle; //小时线
    private String todayTitle; //日线
    private String weekTitle; //周线
    private String monthTitle; //月线

    /**
     * Titles of the lower tabs. onTabChanged compares the selected tag against these, and they
     * stay null until initTabHost runs.
     */
    private String stockIssue; //股票问答
    private String stockNews; //新闻资讯
    private TextView tvZuixinjia; //最新价
    private TextView tvJinkai; //今开
    private TextView tvZuoshou; //昨收
    private TextView tvZuigao; //最高
    private TextView tvZuidi; //最低
    private TextView tvChengjiaoe; //成交额
    private TextView tvChengjiaoliang; //成交量
    private TextView stock_ask; //发问
    /**
     * Taken from the "stockCode" intent extra. It is used both for the quote lookup and for the
     * chart image URLs.
     */
    private String stockCode; //股票Code

    private DBManager dbManager;
    /**
     * Handle of the latest add request. Each addStock call reassigns it, so onDestroy cancels only
     * the most recent one.
     */
    private AsyncTask<Integer, Integer, String> asyncTask;
    private AsyncTask<Integer, Integer, MyStockModelObj> asyncTaskget;

    /**
     * The latest quote. It is null until the first successful lookup, is written on the
     * loadStockData worker thread, and is read by the click handlers, the tab handler and the
     * request tasks.
     */
    private StockModel stockModel = null;
    private Map requestParams;
    private AsyncTask<Integer, Integer, Integer> asyncTaskload;

    private ImageLoader imageloader; //图片加载工具
    private DisplayImageOptions picOptions; //图片加载参数
    private AsyncTask<Integer, Integer, Bitmap[]> asyncTaskimage;

    /**
     * Refresh icon. getForServer starts its animation, and it is cleared when loadStockData
     * finishes.
     */
    private ImageView ref; //刷新图片
    private SharedPreferences sp;
    /**
     * Shows the price change and the percentage change next to the latest price.
     */
    private TextView price_lod;
    /**
     * Label that toggles the watchlist state. showStockAddState sets its text and its click
     * handler adds or deletes the stock.
     */
    private TextView stockAddState;
    /**
     * Handle of the latest delete request, cancelled in onDestroy.
     */
    private AsyncTask<Integer, Integer, String> asyncTaskdelete;
    /**
     * Handle of the latest watchlist fetch started by getForServer.
     */
    private AsyncTask<Integer, Integer, MyStockModelObj> asyncTasklist;

    /**
     * Reports the page end and the pause to the analytics agent, matching the calls in onResume.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("StockInfoActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("StockInfoActivity");
        super.onResume();
    }

    /**
     * Views and chart tabs must exist before getForServer and loadImage run, because both write
     * into them, and stockCode must be read before either call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_info_activity_layout);

        // Opened here and closed in onDestroy, which also sets it to null.
        dbManager = new DBManager(StockInfoActivity.this);
        //初始化图片加载工具
        imageloader = ImageLoader.getInstance();
        // Chart images are cached in memory and on disk, decoded as ARGB_8888 and downsampled by
        // powers of two.
        picOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        sp = PrefsUtil.get(this);

        initView();
        initImageTabHost();

        stockCode = getIntent().getStringExtra("stockCode");

        // isre set to true makes the quote load after the watchlist arrives, and isinit set to
        // true makes the lower tabs get built then. The refresh icon passes false for isinit so
        // the tabs are not added a second time.
        getForServer(true, true);
        loadImage(stockCode);

    }


    /**
     * Fetches the first page of the watchlist and stores it in the current user model as a map
     * keyed by stock code. With isre true it then reloads the quote; otherwise it only updates the
     * label. Callers are onCreate with (true, true), the refresh icon with (true, false) and a
     * successful add with (false, false).
     */
    private void getForServer(final boolean isre,final boolean isinit) {
        asyncTasklist = new AsyncTask<Integer, Integer, MyStockModelObj>() {


            @Override
            protected void onPreExecute() {
                Util.startAnim(ref, StockInfoActivity.this);
                super.onPreExecute();
            }

            @Override
            protected MyStockModelObj doInBackground(Integer[] objects) {

                // Runs on the worker thread. A null result is handled in onPostExecute.
                return MyStockModelObj.myStockList(StockInfoActivity.this, 0); //获取服务端数据
            }

            @Override
            protected void onPostExecute(final MyStockModelObj model) {
                if (model != null) {
                    // The callback receives isrun, and the watchlist is applied only when isrun is
                    // true.
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
                        @Override
                        public void invalid(boolean isrun) {
                            if (isrun) {
                                // With no stock list in the response, neither the quote nor the
                                // label is refreshed.
                                if (model.getStocks() != null) {
                                    List<String> codes = new ArrayList<String>();
                                    HashMap<String, MyStockModel> models = new HashMap<>();
                                    // Builds a map keyed by stock code. If a code appears twice,
                                    // the later entry replaces the earlier one.
                                    for (MyStockModel m : model.getStocks()) {
                                        codes.add(m.getStockcode());
                                        models.put(m.getStockcode(), m);
                                    }

                                    // With no current user, the map is built but not stored.
                                    UserModel um = WenguApp.getCurrUserModel();
                                    if(um!=null)
                                    um.setSelectedStock(models);

                                    // isre chooses between a full quote reload, which also
                                    // refreshes the label, and a label-only refresh.
                                    if (isre)
                                        loadStockData(stockCode, isinit);
                                    else
                                     showStockAddState();
                                }
                            }
                        }
                    }, StockInfoActivity.this);

                } else if (isre) {
                    // Without the list the quote is still loaded; the label then offers to add.
                    loadStockData(stockCode, isinit);
                }

            }
        };
        // The argument passed to execute is not read by doInBackground.
        asyncTasklist.execute(0);
    }

    /**
     * Binds the quote views and wires three handlers: ask a question, refresh, and toggle the
     * watchlist.
     */
    public void initView() {
        tvZuixinjia = (TextView) findViewById(R.id.stock_price);
        stockAddState = (TextView) findViewById(R.id.stock_add_state);
        tvJinkai = (TextView) findViewById(R.id.stock_today_price);
        tvZuoshou = (TextView) findViewById(R.id.stock_yesterday_price);
        tvZuigao = (TextView) findViewById(R.id.stock_top_price);
        tvZuidi = (TextView) findViewById(R.id.stock_lowest_price);
        tvChengjiaoe = (TextView) findViewById(R.id.stock_deal_money);
        tvChengjiaoliang = (TextView) findViewById(R.id.stock_deal_volume);
        price_lod = (TextView) findViewById(R.id.stock_price_lod);
        stock_ask = (TextView) findViewById(R.id.stock_ask);
        // Opens the question screen at position 1 with the full stock code. It does nothing until
        // a quote has loaded.
        stock_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockModel != null) {
                    Intent intent = new Intent(StockInfoActivity.this, QuestionTabActivity.class);
                    intent.putExtra("position", 1);
                    intent.putExtra("scode", stockModel.getCode());
                    startActivity(intent);
                }
            }
        });

        // Fetches the watchlist and the quote again without rebuilding the lower tabs.
        ref = (ImageView) findViewById(R.id.jiantou_ref);
        ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getForServer(true,false);
            }
        });

        // If the code is a key of the getstocks map and a selected entry exists, that entry's id
        // is deleted. If the code is a key but no selected entry exists, getDataForServer finds
        // the id first. If the code is not a key, the stock is added.
        stockAddState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockModel != null) {

                    if(WenguApp.getCurrUserModel().getstocks() != null && WenguApp.getCurrUserModel().getstocks().containsKey(stockModel.getCode())) {
                        if(WenguApp.getCurrUserModel().getSelectedStock(stockModel.getCode()) == null)
                        getDataForServer();
                        else {
                            deleteStock(WenguApp.getCurrUserModel().getSelectedStock(stockModel.getCode()).getId());
                            // The code is removed from the map before the delete request finishes,
                            // so the showStockAddState call below already shows the add text.
                            WenguApp.getCurrUserModel().getstocks().remove(stockModel.getCode());
                        }
                    } else {
                        addStock();
                    }

                    // This runs right after the request is started, so it reflects the local map
                    // and not the server's answer.
                    showStockAddState();


                }
            }
        });
    }

    /**
     * Builds four chart tabs tagged by their titles. Each tab's content is the layout that holds
     * one of the image views filled by loadImage.
     */
    public void initImageTabHost() {
        // 实例化菜单
        Resources resources = getResources();
        hourTitle = resources.getString(R.string.stock_info_activity_tabmenu_hour_text);
        todayTitle = resources.getString(R.string.stock_info_activity_tabmenu_today_text);
        weekTitle = resources.getString(R.string.stock_info_activity_tabmenu_week_text);
        monthTitle = resources.getString(R.string.stock_info_activity_tabmenu_month_text);

        TabHost tabHost = (TabHost) findViewById(R.id.stock_info_tab_img);
        // If the layout has no such tab host, no tabs are built.
        if (tabHost != null) {
            tabHost.setup();
            // Removes the dividers and the bottom strip from the tab widget.
            tabHost.getTabWidget().setDividerDrawable(null);
            tabHost.getTabWidget().setStripEnabled(false);
            // Shares the listener with the lower tabs. Chart tags match neither lower title, so
            // onTabChanged does nothing for them.
            tabHost.setOnTabChangedListener(this);

            tabHost.addTab(tabHost.newTabSpec(hourTitle)
                    .setIndicator(TabHostUtil.prepareTabView(hourTitle, this))
                    .setContent(R.id.fragment_hours_layout));
            tabHost.addTab(tabHost.newTabSpec(todayTitle)
                    .setIndicator(TabHostUtil.prepareTabView(todayTitle, this))
                    .setContent(R.id.fragment_today_layout));
            tabHost.addTab(tabHost.newTabSpec(weekTitle)
                    .setIndicator(TabHostUtil.prepareTabView(weekTitle, this))
                    .setContent(R.id.fragment_week_layout));
            tabHost.addTab(tabHost.newTabSpec(monthTitle)
                    .setIndicator(TabHostUtil.prepareTabView(monthTitle, this))
                    .setContent(R.id.fragment_month_layout));
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * onTabChanged reads stockModel for these tabs, so this method is only called from
     * loadStockData after stockModel is set, and only when isinit is true.
     */
    public void initTabHost() {
        Resources resources = getResources();
        stockIssue = resources.getString(R.string.stock_info_activity_tabmenu_issue_text);
        stockNews = resources.getString(R.string.stock_info_activity_tabmenu_news_text);

        TabHost tabHost = (TabHost) findViewById(R.id.stock_info_tab);
        if (tabHost != null) {
            tabHost.setup();
            tabHost.getTabWidget().setDividerDrawable(null);
            tabHost.getTabWidget().setStripEnabled(false);
            tabHost.setOnTabChangedListener(this);

            tabHost.addTab(tabHost.newTabSpec(stockIssue)
                    .setIndicator(TabHostUtil.prepareTabView(stockIssue, this))
                    .setContent(R.id.fragment_issue_layout));
            tabHost.addTab(tabHost.newTabSpec(stockNews)
                    .setIndicator(TabHostUtil.prepareTabView(stockNews, this))
                    .setContent(R.id.fragment_news_layout));

            tabHost.setCurrentTab(0);
        }
    }


    /**
     * Looks up the quote on a worker thread, then on the UI thread stops the refresh animation and
     * fills the title, the price, the change text, the label and the daily figures. It builds the
     * lower tabs when isinit is true.
     */
    private void loadStockData(final String stockCode, final boolean isinit) {

        asyncTaskload = new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer[] params) {
                // stockModel is assigned on the background thread and read in onPostExecute. A
                // failed lookup keeps the last quote, which the views and the tabs go on using.
                StockModel found = StockModel.getStockByCode(stockCode, StockInfoActivity.this);
                if (found != null) {
                    stockModel = found;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs even when the lookup failed, so the refresh animation always stops here.
                ref.clearAnimation();
                if (stockModel != null) {
                    // Sets the action bar title to the stock's name.
                    Util.setActionBar(StockInfoActivity.this, stockModel.getName());
                    Resources resources = getResources();
                    tvZuixinjia.setText(NumberUtils.formatMoney(stockModel.getZuixinjia()));
                    double change = stockModel.getZuixinjia() - stockModel.getZuoshou();
                    // With a previous close of zero this double division gives Infinity or NaN
                    // rather than throwing. For example, a latest price of 10.5 and a previous
                    // close of 10.0 give change 0.5 and state 0.05, which is shown as 5 percent.
                    double state = (stockModel.getZuixinjia() - stockModel.getZuoshou()) / stockModel.getZuoshou();

                    // A positive change gets explicit plus signs. A zero or negative change keeps
                    // the number's own sign, so a change of -0.3 is written as a negative change
                    // and a negative percent. Each number is the double's string passed to
                    // Util.convertFloat with 2.
                    if (change > 0) {
                        price_lod.setText("(+" + Util.convertFloat(change + "", 2) + " +" + Util.convertFloat(state * 100 + "", 2) + "%)");
                    } else {
                        price_lod.setText("(" + Util.convertFloat(change + "", 2) + " " + Util.convertFloat(state * 100 + "", 2) + "%)");
                    }
                    showStockAddState();
                    tvJinkai.setText(resources.getString(R.string.stock_opening_today_text) + NumberUtils.formatMoney(stockModel.getJinkai()));
                    tvZuoshou.setText(resources.getString(R.string.stock_opening_yesterday_text) + NumberUtils.formatMoney(stockModel.getZuoshou()));
                    tvZuigao.setText(resources.getString(R.string.stock_opening_top_text) + NumberUtils.formatMoney(stockModel.getZuigao()));
                    tvZuidi.setText(resources.getString(R.string.stock_opening_lowest_text) + NumberUtils.formatMoney(stockModel.getZuidi()));
                    // Turnover is divided by 100000000 before formatting, so 250000000 becomes
                    // 2.5.
                    tvChengjiaoe.setText(resources.getString(R.string.stock_opening_deal_money_text) + NumberUtils.formatMoney(stockModel.getChengjiaoe() / 100000000.0) + "亿元");
                    // Volume is divided by 1000000 before formatting, so 3000000 becomes 3.0.
                    tvChengjiaoliang.setText(resources.getString(R.string.stock_opening_deal_volume_text) + NumberUtils.formatMoney(stockModel.getChengjiaoliang() / 1000000.0) + "万手");

                    // Only the first load builds the two lower tabs, so a refresh does not add
                    // them again.
                    if (isinit)
                        initTabHost();
                }
            }
        };
        asyncTaskload.execute();

    }

    /**
     * Called after a quote load, after a label-only watchlist fetch, after the toggle click and
     * after a successful delete.
     */
    public void showStockAddState() {
        if (stockModel != null && stockModel.getCode() != null) {

            // Nothing is changed until stockModel has a code; without a loaded list it offers to add.
            if(WenguApp.getCurrUserModel().getstocks() != null && WenguApp.getCurrUserModel().getstocks().containsKey(stockModel.getCode()))
                stockAddState.setText("取消自选");
            else
                stockAddState.setText("加入自选");
        }
    }

    /**
     * Configures the image loader with its default configuration and then queues the four chart
     * images. Each URL is built by substituting the stock code for the {:code} placeholder.
     */
    private void loadImage(String stockCode) {

        imageloader.init(ImageLoaderConfiguration.createDefault(this));

        // A local map that shadows the field of the same name and holds only the code.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("code", stockCode);

        ImageView hourImageView = (ImageView) findViewById(R.id.StockInfo_K_Line_Hour_ImageView);
        ImageView dayImageView = (ImageView) findViewById(R.id.StockInfo_K_Line_Day_ImageView);
        ImageView weekImageView = (ImageView) findViewById(R.id.StockInfo_K_Line_Week_ImageView);
        ImageView monthImageView = (ImageView) findViewById(R.id.StockInfo_K_Line_Month_ImageView);

        // Each displayImage call loads asynchronously into its view, using the cache options set
        // in onCreate.
        imageloader.displayImage(UrlHelper.buildUrlWithNameParams("http://image.sinajs.cn/newchart/min/n/{:code}.gif", requestParams, StockInfoActivity.this), hourImageView, picOptions);
        imageloader.displayImage(UrlHelper.buildUrlWithNameParams("http://image.sinajs.cn/newchart/daily/n/{:code}.gif", requestParams, StockInfoActivity.this), dayImageView, picOptions);
        imageloader.displayImage(UrlHelper.buildUrlWithNameParams("http://image.sinajs.cn/newchart/weekly/n/{:code}.gif", requestParams, StockInfoActivity.this), weekImageView, picOptions);
        imageloader.displayImage(UrlHelper.buildUrlWithNameParams("http://image.sinajs.cn/newchart/monthly/n/{:code}.gif", requestParams, StockInfoActivity.this), monthImageView, picOptions);
    }

    /**
     * Shows the fragment in the given container, tagged by its hashCode. The first call replaces
     * the container's content. Later calls hide the current fragment and show the new one, adding
     * it with replace when its tag is not found. onTabChanged passes a fresh instance each time,
     * so the replace branch is the one taken.
     */
    public void showToFront(Fragment fragment, int id) {
        try {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            if (currentFragment == null) {
                ft.replace(id, fragment, String.valueOf(fragment.hashCode()));
            } else {
                if (getSupportFragmentManager().findFragmentByTag(
                        String.valueOf(fragment.hashCode())) != null) {
                    ft.hide(currentFragment);
                    ft.show(fragment);
                } else {
                    ft.replace(id, fragment, String.valueOf(fragment.hashCode()));
                    ft.hide(currentFragment);
                    ft.show(fragment);
                }
            }

            // Set before commit so the next call hides this fragment.
            currentFragment = fragment;
            // Commits even after the activity's state has been saved, where a plain commit would
            // throw an IllegalStateException.
            ft.commitAllowingStateLoss();
            invalidateOptionsMenu();
        } catch (Exception ex) {
            this.finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the items in the default group before adding a single search item with id 1,
        // which is always shown in the action bar.
        menu.removeGroup(Menu.NONE);
        menu.add(Menu.NONE, 1, Menu.NONE, "搜索")
                .setIcon(getResources().getDrawable(R.drawable.menu_search_selector))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen, and every other item opens the stock search.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Intent intent = new Intent(this, SearchStockActivity.class);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public void onTabChanged(String tag) {
        if (tag.equals(stockIssue)) {
            // The question tab gets the code without its first two characters, so XY123456 becomes
            // 123456.
            showToFront(StockQuestionFragment.newInstance(stockModel.getCode().substring(2,stockModel.getCode().length())), R.id.fragment_issue_layout);
        } else if (tag.equals(stockNews)) {
            // The news tab is created from the stock's name.
            showToFront(StockCollectFragment.newInstance(stockModel.getName()), R.id.fragment_news_layout);
        }
    }


    /**
     * Shows a loading dialog and sends a save request with the user id, the code, the name and the
     * latest price; the id and stake fields are empty strings. Response code 2 means a duplicate,
     * any other code except success means failure, and success also records the stock locally.
     */
    private void addStock() {
         asyncTask = new AsyncTask<Integer, Integer, String>() {

             private HKDialogLoading dialogLoading;

             @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogLoading = new HKDialogLoading(StockInfoActivity.this, R.style.HKDialog);
                dialogLoading.show();
            }

            @Override
            protected String doInBackground(Integer[] objects) {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("stakeprice", "");
                // An empty user id is sent when no user is signed in.
                requestParams.put("userid", WenguApp.getCurrUserModel() == null ? "" : WenguApp.getCurrUserModel().getId());
                requestParams.put("id", "");
                requestParams.put("stockcode", stockModel.getCode());
                requestParams.put("stockname", stockModel.getName());
                requestParams.put("hasstake", "");
                // Converts the double price to text by string concatenation.
                requestParams.put("stockprice", stockModel.getZuixinjia() + "");

                String url = UrlHelper.buildAPIUrlWithNameParams("/api/my/savemystock?userid={:userid}&id={:id}&stockcode={:stockcode}&stockname={:stockname}&hasstake={:hasstake}&stakeprice={:stakeprice}&stockprice={:stockprice}&androidid={:androidid}", requestParams, StockInfoActivity.this);
                return (String) DataAccessService.getObject(StockInfoActivity.this, url, "utf-8", true, StockInfoActivity.this, true);
            }

            @Override
            protected void onPostExecute(String model) {
                 // The dialog is dismissed before parsing, so a malformed response still closes
                 // it.
                 if (dialogLoading != null)
                     dialogLoading.dismiss();
                try {
                    JSONObject json = new JSONObject(model);
                if (json.getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS) {
                    Toast.makeText(StockInfoActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    // Records the stock in the local watchlist table.
                    dbManager.addStockZixuan(stockModel.getCode(), stockModel.getName()); //添加成功，存入自选表
                    // Refreshes the watchlist map and the label without reloading the quote.
                    getForServer(false,false);
                } else if (json.getInt("code") == 2) {
                    Toast.makeText(StockInfoActivity.this, "对不起，不能重复添加", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StockInfoActivity.this, "对不起，添加失败", Toast.LENGTH_SHORT).show();
                }
                } catch (JSONException e) {
                    // A malformed response is only logged and no message is shown.
                    e.printStackTrace();
                }
            }
        };
        asyncTask.execute(0);
    }

    /**
     * Sends a delete request for the given watchlist entry id. On success it removes the stock's
     * code from both local tables and refreshes the label.
     */
    private void deleteStock(final String id) {
        asyncTaskdelete = new AsyncTask<Integer, Integer, String>() {

            private HKDialogLoading dialogLoading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogLoading = new HKDialogLoading(StockInfoActivity.this, R.style.HKDialog);
                dialogLoading.show();
            }

            @Override
            protected String doInBackground(Integer[] objects) {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("userid", WenguApp.getCurrUserModel().getId());
                requestParams.put("id", id);
                String url = UrlHelper.buildAPIUrlWithNameParams("/api/my/deletemystock?userid={:userid}&id={:id}&androidid={:androidid}", requestParams, StockInfoActivity.this);
                return (String) DataAccessService.getObject(StockInfoActivity.this, url, "utf-8", true, StockInfoActivity.this, true);
            }

            @Override
            protected void onPostExecute(String model) {
                if (dialogLoading != null)
                    dialogLoading.dismiss();
                try {
                    JSONObject json = new JSONObject(model);
                if (json.getInt("code") == VerifiBackCodeUtils.BACK_SUCCESS) {
                    Toast.makeText(StockInfoActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                    // Both local tables are keyed by stock code, not by the server entry id.
                    dbManager.deleteStockById(stockModel.getCode());
                    dbManager.deleteStockZixuanById(stockModel.getCode());
                    showStockAddState();
                } else if (json.getInt("code") == 2) {
                    Toast.makeText(StockInfoActivity.this, "对不起，此股您已删除", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StockInfoActivity.this, "对不起，删除失败", Toast.LENGTH_SHORT).show();
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
        };
        asyncTaskdelete.execute(0);
    }

    /**
     * Used when the code is a key of the getstocks map but has no selected entry. It fetches the
     * watchlist with arguments 0 and 100, replaces the selected map, and deletes the entry whose
     * code matches the current stock.
     */
    private void getDataForServer() {

        asyncTaskget = new AsyncTask<Integer, Integer, MyStockModelObj>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected MyStockModelObj doInBackground(Integer[] objects) {
                return MyStockModelObj.myStockList(StockInfoActivity.this, 0, 100); //获取服务端数据
            }

            @Override
            protected void onPostExecute(final MyStockModelObj model) {
                if (model != null) {
                    new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
                        @Override
                        public void invalid(boolean isrun) {
                            if (isrun) {
                                // An empty or missing list stops here, with no delete.
                                if (model.getStocks() != null && model.getStocks().size() > 0) {
                                    List<String> codes = new ArrayList<String>();
                                    HashMap<String,MyStockModel> models = new HashMap<>();
                                    for (MyStockModel m : model.getStocks()) {
                                        codes.add(m.getStockcode());
                                        models.put(m.getStockcode(),m);
                                    }
                                    WenguApp.getCurrUserModel().setSelectedStock(models);
                                    MyStockModel msm = models.get(stockModel.getCode());
                                    // If the current code is not in the fresh list, nothing is
                                    // deleted.
                                    if (msm != null)
                                        deleteStock(msm.getId());
                                    }
                                }
                            }
                        }, StockInfoActivity.this);

                    }
                }

        };
        asyncTaskget.execute(0);
    }
    /**
     * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the cancelled tasks do
     * not touch the views or the closed database afterwards.
     */
    @Override
    protected void onDestroy() {
        dbManager.closeDB();
        dbManager = null;

        if (asyncTask != null)
            asyncTask.cancel(true);
        if (asyncTaskload != null)
            asyncTaskload.cancel(true);
        if (asyncTaskimage != null)
            asyncTaskimage.cancel(true);
        if (asyncTaskget != null)
            asyncTaskget.cancel(true);
        if (asyncTaskdelete != null)
            asyncTaskdelete.cancel(true);

        super.onDestroy();
    }

    /**
     * Returns the response text unchanged; callers cast it to String and parse it themselves.
     */
    @Override
    public Object convert(String s) {
        return s;

    }
}
