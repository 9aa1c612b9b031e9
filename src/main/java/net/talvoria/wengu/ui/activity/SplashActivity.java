/*
 * Shows a fullscreen splash, gets one location fix, and uses it to fetch start-up data before
 * opening MainTabActivity. onCreate configures and starts the location client. The first callback
 * to MyLocationListener logs the fix, stops the client and calls startActivity with the fix as
 * strings. That method posts device, user, push and location fields on an AsyncTask. Its
 * onPostExecute parses the JSON reply, refreshes the stored quick questions and experts through
 * the shared dbManager, reads the forced-update flag into mustdate and hands it to
 * MainTabActivity, while onDestroy stops location, cancels the task and closes the database.
 */
package net.talvoria.wengu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.R;
import net.talvoria.wengu.bean.ChooseExpert;
import net.talvoria.wengu.bean.QuickQuestion;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.utils.DebugUtils;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Splash activity.
 */
public class SplashActivity extends Activity implements IObjectConvert {

    /**
     * Order matters here: sp and dInfo must be assigned before mLocationClient.start(),
     * because the first location callback builds the welcome request from both fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView, so the splash layout is drawn
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Preferences supply the saved login name and user id for the welcome request; a missing
        // key becomes an empty string there.
        this.sp = PrefsUtil.get(this);
        // -----------location config ------------
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener is registered before the client is started, so fixes are delivered to
		// MyLocationListener.
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		// InitLocation puts the option on the client here, so the client already has these
		// settings when start is called.
		InitLocation();
		// 初始化推送服务
		PushManager.getInstance().initialize(getApplicationContext());
		dInfo = DeviceInfo.instance(this);
        // The reply handler writes questions and experts through this manager, and onDestroy
        // closes it.
        dbManager = new DBManager(this);
		mLocationClient.start();
        // pert falls back to 0 when the launching intent has no isfromspert extra, and specialid
        // is null in that case.
        pert=getIntent().getIntExtra("isfromspert",0);
        specialid=getIntent().getStringExtra("specialid");
        setContentView(R.layout.splash_layout);
        ThemeUtils.hideActionBar(this);
        CacheUtil.createCacheDir();
    }

    private SharedPreferences sp;
    private int pert;
    private String specialid;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private DBManager dbManager;
    // -----------location config ------------
    /**
     * The M location client.
     */
    private LocationClient mLocationClient;
    /**
     * The M my location listener.
     */
    public MyLocationListener mMyLocationListener;
    /**
     * The M geofence client.
     */
    public GeofenceClient mGeofenceClient;

    /**
     * Init location.
     */
    private void InitLocation() {
        // Builds the client option: high-accuracy mode from tempMode, gcj02 coordinates, a timeout
        // of 5000 and a scan span of 500. Address lookup is switched on because the callback
        // passes getAddrStr, getCity and getProvince into the welcome request.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType("gcj02");
        option.setTimeOut(5000);
        option.setScanSpan(500);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * The type My location listener.
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Called by the location client with a fix. The text built here is only logged, and the
         * request uses the raw getters. The client is stopped before the request is sent, which
         * ends location updates for this screen.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getCity()+"  :  "+location.getProvince());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");// 纬度
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");// 经度
            sb.append(location.getLongitude());
            sb.append("\nradius : ");// 半径
            sb.append(location.getRadius());
            // GPS fixes add speed, satellite count, address and direction to the log; network
            // fixes add address and operator; other fix types log only the common fields.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                sb.append("\nspeed : ");// 速度 单位：km/h
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");// 卫星数目
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");// 角度方向
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\noperationers : ");// 运营商信息
                sb.append(location.getOperators());
            }
            Log.i("BaiduLocationApiDem", sb.toString());
            mLocationClient.stop();
            // Numbers become text by concatenation with an empty string, so a latitude of 31.2
            // becomes the text 31.2. Address, city and province are passed on as the location
            // object returns them.
            startActivity(location.getLatitude()+"", location.getLongitude()+"", location.getRadius()+"", location.getAddrStr(), location.getCity(), location.getProvince());
        }

    }

    /**
     * The background request reads appVersion, androidID, imei and manufacturer from this object.
     */
    private DeviceInfo dInfo;

    /**
     * Start activity.
     *
     * @param latitude  the latitude
     * @param lontitude the lontitude
     * @param radius    the radius
     * @param address   the address
     * @param city      the city
     * @param province  the province
     */
    public void startActivity(final String latitude, final String lontitude, final String radius, final String address, final String city, final String province) {
        // This overload takes six strings, so it does not clash with
        // Activity.startActivity(Intent), which onPostExecute calls to open the main screen.
        DebugUtils.println("Channel :  ===== " + DeviceInfo.instance(this).channel);
        asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... ints) {
                // Every value goes in as a request parameter. model is filled from the device
                // manufacturer, and loginname and userid are empty strings when no user is stored.
                RequestParams requestParams = new RequestParams();
                requestParams.put("channel", DeviceInfo.instance(SplashActivity.this).channel);// 渠道
                requestParams.put("version", dInfo.appVersion);// 软件版本
                requestParams.put("androidid", dInfo.androidID);// 唯一标识(设备id)
                requestParams.put("loginname", sp.getString("user_login_name", ""));
                requestParams.put("userid", sp.getString("user_id", ""));
                requestParams.put("imei", dInfo.imei);// imei
                requestParams.put("model", dInfo.manufacturer);// 型号
                requestParams.put("latitude", latitude);// 纬度
                requestParams.put("lontitude", lontitude);// 经度
                requestParams.put("radius", radius);// 半径
                requestParams.put("address", address);// 地址
                requestParams.put("city", city);// 城市
                requestParams.put("province", province);// 省份
                // clientid is the push client id read at request time from the push service
                // initialised in onCreate.
                requestParams.put("clientid",PushManager.getInstance().getClientid(SplashActivity.this));// 个推id
                String url = "https://api.stockapp.example/api/user/welcomeindex";
                // The activity itself is passed as the converter; its convert returns the content
                // unchanged, and the result is cast to String.
                return (String) DataAccessService.postObject(SplashActivity.this, requestParams, url, "utf-8", true, SplashActivity.this, false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result leaves the splash screen showing. A reply that is not JSON or has
                // no code throws a JSONException, which is caught below and also leads nowhere.
                if (result != null) {
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(result);
                        int code = jobj.getInt("code");
                        // InvalidCode decides from code whether to go on; the data refresh and
                        // navigation below run only when it reports isrun as true.
                        new VerifiBackCodeUtils().InvalidCode(code, new VerifiBackCodeUtils.Invalid() {
                            @Override
                            public void invalid(boolean isrun) {
                                if (isrun) {
                                    // Questions are replaced only when the reply has
                                    // Commonquestion, and otherwise the stored set is kept.
                                    // Deleting comes first, so a parse error partway through
                                    // stores just the items read before it.
                                    if (jobj.has("Commonquestion")) {
                                        dbManager.deleteQuestion();
                                        List<QuickQuestion> ques = new ArrayList<>();
                                        try {
                                            JSONArray JsonArray = jobj.getJSONArray("Commonquestion");
                                            for (int i = 0; i < JsonArray.length(); i++) {
                                                QuickQuestion que = new QuickQuestion();
                                                JSONObject job = JsonArray.getJSONObject(i);
                                                que.setCommonquestion(job.getString("commonquestion"));
                                                que.setId(job.getString("id"));
                                                // getString turns a JSON null into the text null, so
                                                // that case is stored as sortnum 0; a value such as
                                                // 3 is read again with getInt and stored as 3.
                                                String sortnumText = job.getString("sortnum");
                                                if ("null".equals(sortnumText) || sortnumText == null) {
                                                    que.setSortnum(0);
                                                } else {
                                                    que.setSortnum(job.getInt("sortnum"));
                                                }
                                                que.setType(job.getInt("type"));
                                                ques.add(que);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dbManager.addQuestions(ques);
                                    }

                                    // 是否强制升级
                                    try {
                                        // If mustupdate is missing, the exception is logged and
                                        // mustdate keeps its earlier value, which is 0 on a fresh
                                        // screen.
                                        mustdate = jobj.getInt("mustupdate");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                    // Experts follow the same replace rule as questions, keyed on
                                    // investmentadviser.
                                    if (jobj.has("investmentadviser")) {
                                        dbManager.deleteExpert();
                                        List<ChooseExpert> ques = new ArrayList<>();
                                        try {
                                            JSONArray JsonArray = jobj.getJSONArray("investmentadviser");
                                            for (int i = 0; i < JsonArray.length(); i++) {
                                                ChooseExpert que = new ChooseExpert();
                                                JSONObject job = JsonArray.getJSONObject(i);
                                                que.setId(job.getString("id"));
                                                que.setSortnum(job.getInt("sortnum"));
                                                que.setCertificatenumber(job.getString("certificatenumber"));
                                                que.setCompanyid(job.getString("companyid"));
                                                que.setDescription(job.getString("description"));
                                                que.setEnablepromotion(job.getString("enablepromotion"));
                                                que.setName(job.getString("name"));
                                                // Only the picture id goes into the map, as imageid;
                                                // the template and this activity are handed to
                                                // UrlHelper to build the picture URL.
                                                Map<String, String> requestParams = new HashMap<String, String>();
                                                requestParams.put("imageid", job.getString("picture"));
                                                que.picture = UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/viewimage/previewImage?imageid={:imageid}&androidid={:androidid}&userid={:userid}", requestParams, SplashActivity.this);
                                                que.setTitle(job.getString("title"));
                                                ques.add(que);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dbManager.addExperts(ques);
                                    }

                                    // This is Activity.startActivity(Intent). ismust carries the
                                    // forced-update flag to MainTabActivity, and finish removes
                                    // the splash from the back stack.
                                    Intent intent = new Intent(SplashActivity.this,
                                            MainTabActivity.class);
                                    intent.putExtra("ismust", mustdate);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, SplashActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        asyncTask.execute(0);
    }

    /**
     * Returns the reply text unchanged, which lets the request in startActivity treat its result
     * as a String.
     */
    @Override
    public Object convert(String content) {
        return content;
    }

    /**
     * Forced-update flag copied from mustupdate and passed on as the ismust extra.
     */
    private int mustdate;
    private AsyncTask<Integer, Integer, String> asyncTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix that comes after the screen is gone starts nothing.
        mLocationClient.stop();
        // Cancelling with interruption stops a pending request, and a cancelled AsyncTask does not
        // run onPostExecute, so no navigation or database writes follow.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        // Setting the field to null after closing makes a later pass through here skip the close.
        if (dbManager != null) {
            dbManager.closeDB();
            dbManager = null;
        }
    }

}
