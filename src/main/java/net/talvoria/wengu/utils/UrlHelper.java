/*
 * Builds request URLs by filling "{:key}" placeholders in a template with values from a parameter
 * map. The API variant puts a fixed base address in front of the template, then delegates. Before
 * substitution the map gets device "androidid" and stored "userid" entries unless the caller
 * already supplied them.
 */
package net.talvoria.wengu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.regex.Matcher;

import net.talvoria.framework.util.StringUtils;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;

/**
 * URL助手
 * 
 */
public final class UrlHelper {

    private static final String API_URL = "https://api.sample-service.example";

    /**
     * 根据命名参数生成URL字符串
     * 
     * 
     */
    public static String buildAPIUrlWithNameParams(String urlTemplate, Map<String, String> requestParams,
                                                Context context) {
        // Joined with no separator, so "/news?id={:id}" becomes the base address directly followed
        // by that path.
        urlTemplate = API_URL + urlTemplate;
        return buildUrlWithNameParams(urlTemplate, requestParams, context);
    }

    /**
     * 根据命名参数生成URL字符串
     * 
     * 
     */
    public static String buildUrlWithNameParams(String urlTemplate, Map<String, String> requestParams,
                                                Context context) {
        // A null or empty map returns the template unchanged, so no androidid or userid is added.
        if (requestParams == null || requestParams.size() == 0) { return urlTemplate; }

        String result = urlTemplate;
        SharedPreferences sp = PrefsUtil.get(context);

        String userid = sp.getString("user_id", "");

        // Puts into the caller's own map, so these keys remain there after the call.
        if (!requestParams.containsKey("androidid")) {
            DeviceInfo deviceInfo = DeviceInfo.instance(context);
            requestParams.put("androidid", deviceInfo.androidID);
        }
        if (!requestParams.containsKey("userid")) {
            if (userid == null) userid = "";
            requestParams.put("userid", userid);
        }

        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            // Each "{:key}" becomes its value; placeholders without a matching key stay in the
            // URL. A value is put in as it is (null as empty), '$' and '\' included.
            result = result.replaceAll("\\{\\:" + entry.getKey() + "\\}", Matcher.quoteReplacement(StringUtils.formatNullString(entry.getValue())));
        }
        System.out.println("..999---  " + result);
        return result;
    }
}
