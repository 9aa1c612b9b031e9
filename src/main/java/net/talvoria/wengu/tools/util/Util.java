/*
 * Collects static Android helpers used across screens: keyboard hide, show and delayed focus,
 * action bar setup, a spinning-image animation, number and time formatting for display, masking of
 * phone strings, and app version lookup. The network helpers run on AsyncTask. One posts the
 * user's push setting to a settings endpoint, and another fetches a mobile-number lookup page and
 * pulls province and city out of its HTML. Two more start APK downloads through DownloadService.
 * The methods share no state; each works only on its arguments, stored preferences and device
 * info.
 */
package net.talvoria.wengu.tools.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvoria.framework.util.StringUtils;
import net.talvoria.wengu.R;
import net.talvoria.wengu.model.RecommendModel;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.DownloadService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.utils.UrlHelper;

public class Util {

    public interface ImageCallBack {
        /**
         * @param view
         * @param bitmap null if failed
         */
        void imageLoad(View view, Bitmap bitmap, String url);
    }

    /**
     * Turns on the title and the up affordance, hides the home icon, then sets the title text.
     */
    public static void setActionBar(Activity mActivity, String title) {
        ActionBar actionbar = mActivity.getActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);

        actionbar.setTitle(title);
    }

    /**
     * Hides the keyboard through the window token of the given view. Null arguments are ignored,
     * and any exception from the input method service is swallowed.
     */
    public static void hideSoftKeyb(Context context, View inputText) {
        if (context != null && inputText != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Requests the keyboard for the field with SHOW_FORCED. Unlike hideSoftKeyb, exceptions here
     * are not caught.
     */
    public static void showSoftKeyb(Context context, EditText inputText) {
        if (context != null && inputText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * nextInt(10) yields 0 to 9, so the label shows a percentage from 90% to 99%, drawn again on
     * every call.
     */
    public static void setExpertPreis(TextView tv) {
        int t= new Random().nextInt(10)+90;
        tv.setText(t+"%"); // 准确率
    }

    /**
     * Formats a numeric string with up to 3 decimals. Magnitudes above 1,000,000 are divided by
     * 10,000 and get the suffix 万. Example: "2500000" gives 250.0, then "250.0万"; "-1500000" gives
     * "-150.0万"; "1234.5678" stays unscaled as "1234.568". A non-numeric string makes
     * Double.valueOf throw.
     */
    public static String NumberToWan(String number) {
        double mNumebr = Double.valueOf(number);
        String result = "";
        double num = 0;
        double num2 = 0;

        if (mNumebr > 0) {
            if (mNumebr > 1000000) {
                num = mNumebr / 10000;
            } else {
                num = mNumebr;
            }
            result += convertDouble(String.valueOf(num), 3);
        } else {
            // Zero and negatives take this branch. The magnitude is scaled, then negated again
            // before rounding, so 0 becomes -0.0 and convertDouble turns it into "0.0".
            num2 = Math.abs(mNumebr);
            if (num2 > 1000000) {
                num = num2 / 10000;
            } else {
                num = num2;
            }
            result += convertDouble(String.valueOf(-num), 3);
        }

        // The suffix test applies the same 1,000,000 threshold to the absolute value, so the
        // suffix is added exactly when the number was scaled.
        if (Math.abs(mNumebr) > 1000000) {
            result += "万";
        }
        return result;
    }

    /**
     * Renders how long ago a millisecond timestamp was. Example: 3 days 2 hours ago gives "3天前";
     * 10 days ago gives the month and day; 90 minutes ago gives the timestamp's own HH:mm; 5
     * minutes ago gives "5分钟前". Anything under a minute, and any future time, falls through to
     * "1分钟内".
     */
    public static String getDistanceTime(long date1) {
        Date one;
        Date two;
        one = new Date(date1);
        two = new Date(System.currentTimeMillis());
        long time1 = one.getTime();
        long time2 = two.getTime();
        long diff;
        diff = time2 - time1;
        // Each unit is what remains after the larger units are taken out, so for a past timestamp
        // hour runs 0 to 23 and min runs 0 to 59.
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (day > 0) {
            if (day <= 7) {
                return day + "天前";
            } else if (day > 7) {
                return parserTimeLongToMD(date1);
            }
        } else if (hour > 0) {
            if (hour < 24) {
                return parserTimeLongToHM(date1);
            }
        } else if (min > 0) {
            return min + "分钟前";
        }

        return "1分钟内";
    }

    /**
     * Month and day in the default locale and time zone, with 月 and 日 as literal characters. A new
     * formatter is made on each call.
     */
    public static String parserTimeLongToMD(long longDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        Date date = new Date(longDate);
        return formatter.format(date);
    }

    public static String parserTimeLongToHM(long longDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(longDate);
        return formatter.format(date);
    }

    /**
     * Simulates a tap on the field after delayMillis, so the field reacts as if touched. new
     * Handler() binds to the calling thread's Looper, so call this from the main thread or another
     * looper thread.
     */
    public static void setKeyboardFocus(final EditText primaryTextField, long delayMillis) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The down and up events at (1,1) inside the view, with meta state 0, together
                // form one complete tap.
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }, delayMillis);
    }

    /**
     * Throws PackageManager.NameNotFoundException if the package lookup fails, and callers must
     * handle that checked exception.
     */
    public static String getVersionName(Context context) throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Loads the repeating rotation resource and forces a linear interpolator, so the image spins
     * at a constant speed with no easing at each cycle.
     */
    public static void startAnim(ImageView imageview, Context context) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_repeat);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        imageview.setAnimation(anim);
        imageview.startAnimation(anim);
    }

    /**
     * Rounds to num decimals through a float cast and returns "" on bad input. Example: "3.14159"
     * with 2 gives 314.159, rounded to 314, divided by 100, "3.14".
     */
    public static String convertFloat(String f, int num) {
        String str = "";
        try {
            str = String.valueOf((float) Math.round(Float.parseFloat(f) * Math.pow(10, num)) / Math.pow(10, num));
        } catch (Exception e) {

            System.out.print(e.getMessage());
        }
        return str;
    }

    /**
     * Same rounding in double precision. Example: "1234.5678" with 3 gives 1234567.8, rounded to
     * 1234568, divided by 1000, "1234.568". Parse errors are printed and yield an empty string.
     */
    public static String convertDouble(String d, int num) {
        String str = "";
        try {

            str = String.valueOf(Math.round(Double.parseDouble(d) * Math.pow(10, num))
                    / Math.pow(10, num));
        } catch (Exception e) {

            System.out.print(e.getMessage());
        }
        return str;
    }

    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss, read in the device's default time zone, into
     * epoch milliseconds.
     */
    public static long Stringtotime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Masks a phone string as the first three characters, one *, then everything from index 7, so
     * characters 3 to 6 are dropped. Example: "abcdefghijk" becomes "abc*hijk". Null or empty
     * input returns the guest label 游客.
     */
    public static String PhonePassToString(String phone) {
        String sub = "";
        if (phone != null && !"".equals(phone)) {
            sub = phone.substring(3);
            String preSub = phone.substring(0, phone.length() - sub.length());
            return preSub + "*" + phone.substring(7);
        }
        return "游客";
    }

    /**
     * Sends the push on/off flag to the settings endpoint in the background. doInBackground
     * returns the response, but onPostExecute does nothing with it, so the caller gets neither a
     * result nor an error.
     */
    public static void settingIsPush(final int ispush, final Context context) {
        AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            private HKDialogLoading dialogLoading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Integer[] objects) {
                Map<String, String> requestParams = new HashMap<>();
                // The user id comes from preferences, and the device id and channel come from
                // DeviceInfo. Each value passes through formatNullString before it goes into the
                // parameter map.
                DeviceInfo info = DeviceInfo.instance(context);
                requestParams.put("userid", StringUtils.formatNullString(PrefsUtil.get(context).getString("user_id", "")));
                requestParams.put("androidid", StringUtils.formatNullString(info.androidID));
                requestParams.put("ispush", ispush + "");
                requestParams.put("channel", StringUtils.formatNullString(DeviceInfo.instance(context).channel));

                // The {:androidid}, {:userid} and {:ispush} placeholders use the same names as the
                // map keys filled above, and buildUrlWithNameParams receives both the template and
                // the map.
                String url = "http://api.stockqa.example/api/setting/setStatus?androidid={:androidid}&userid={:userid}&ispush={:ispush}";
                url = UrlHelper.buildUrlWithNameParams(url, requestParams, context);
                // The identity converter returns the body text unchanged, so the cast to String
                // holds.
                return (String) DataAccessService.getObject(context, url, "utf-8", true, new IObjectConvert() {
                    @Override
                    public Object convert(String data) {
                        return data;
                    }
                }, true);
            }

            @Override
            protected void onPostExecute(String model) {

            }
        };
        // The integer argument passed to execute is never read by doInBackground.
        asyncTask.execute(0);
    }


    /**
     * Fetches the page at url off the main thread, decoding it as gb2312, then parses province and
     * city from the HTML in onPostExecute. The result is only printed; nothing is returned or
     * stored.
     */
    public static void getCityFromIp(final String url, final Context context) {
        AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            private HKDialogLoading dialogLoading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Integer[] objects) {

                return (String) DataAccessService.getObject(context, url, "gb2312", true, new IObjectConvert() {
                    @Override
                    public Object convert(String data) {
                        return data;
                    }
                }, true);
            }

            @Override
            protected void onPostExecute(String page) {
                // This runs on the main thread. Lowercasing and stripping links, comments, td
                // attributes and all whitespace leaves cells as "<td>province&nbsp;city</td>" for
                // the pattern below.
                String s = page.toLowerCase()
                        .replaceAll("<a \\s*href=[^>]+>[^<]+</a>", "")// 去除a标签类东西
                        .replaceAll("<!--\\s*[^(-->)]+\\s*-->", "")// 去除带内容的注释类东西
                        .replaceAll("<!--\\s*[^-]+\\s*-->", "")// 去除【特殊】空注释
                        .replaceAll("<td [^>]+>", "<td>").replaceAll("\\s+", "");// 去除td属性
                System.out.println(s);
                // Matches the first cell with 2 to 8 non-& characters, then &nbsp;, then text up
                // to the next tag. Province and city stay "unknown" if nothing matches, and they
                // are only printed.
                Pattern p = Pattern.compile("<td>([^&]{2,8})&nbsp;([^<]*)</td>");
                Matcher m = p.matcher(s);
                String province = "unknown", city = "unknown";
                if (m.find()) {
                    province = m.group(1);
                    city = m.group(2);
                }
                System.out.println("ip138:" + province + ": " + city);
            }
        };
        asyncTask.execute(0);
    }

    /**
     * 更新
     *
     * @param context
     * @param downloadurl
     */
    public static void updateDownLoad(Context context, String downloadurl) {
        // Starts DownloadService, then calls its static downNewFile with id 1111, a fixed title
        // and no button to update.
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
        System.out.println("360wengu:  " + downloadurl);
        DownloadService.downNewFile(downloadurl, 1111,
                "360问股新版下载", null);
    }

    /**
     * Builds the recommend download URL from the model id, the channel, the stored user id and the
     * Android id. It passes the model's netif id, a title ending in 正在下载中 and the button. Unlike
     * the other overload, it does not start the service itself.
     */
    public static void updateDownLoad(Context context, RecommendModel model, TextView downbtn) {
        DownloadService.downNewFile("http://api.stockqa.example/api/recommend/down?recommendid="
                + model.getId() + "&channel=" + DeviceInfo.instance(context).channel + "&userid="
                + PrefsUtil.get(context).getString("user_id", "") + "&androidid=" + DeviceInfo.instance(context).androidID, model.getNetif_id(),
                model.getApkname() + "正在下载中", downbtn);
    }

    /**
     * Appends the mobile number as is to the lookup query URL, then hands the URL to
     * getCityFromIp, which fetches and parses the page.
     */
    public static void getMobileInfo(String mobile, Context context) {
        String url = "http://www.ip138.com:8080/search.asp?action=mobile&mobile=";
        url = url + mobile;
        getCityFromIp(url, context);
    }
}
