/*
 * Collects device, telephony, network and package facts once per process into public fields of a
 * single lazily built instance. Each lookup that can fail is guarded and its field falls back to
 * "" or a default. The ids then feed one another: a missing ANDROID_ID is replaced by a stored
 * random id, that id backs up a missing IMEI, and pwdimei is the hash of whichever IMEI value
 * results. The fields are filled in the constructor and never changed afterwards.
 */
package net.talvoria.wengu.tools.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import net.talvoria.framework.util.SystemUtils;

/**
 * Device and app facts sent with requests, gathered once per process. The String fields are never
 * null ("" when unknown); androidID, channel and imei hold no '$' or '\', since UrlHelper puts them
 * in with replaceAll.
 */
public class DeviceInfo {

	private static DeviceInfo instance;

	public String androidID;
	public String appName;
	public String appVersion;
	public int appVersionCode;
	/** The store channel: meta-data UMENG_CHANNEL of the application, else "360". */
	public String channel;
	/** The IMEI where the system gives it, else androidID. */
	public String imei;
	public String imsi;
	public String Ip;
	public String manufacturer;
	public String Operator;
	public String phone;
	public String phoneType;
	/** MD5 of imei. */
	public String pwdimei;
	public int screenSizeHeight;
	public int screenSizeWidth;
	public int SDKCODE;
	public String SDKVersion;

	/**
	 * synchronized so two first calls on different threads cannot build two instances.
	 */
	public static synchronized DeviceInfo instance(Context context) {
		if (instance == null) {
			// The application context is kept when there is one, so the singleton does not hold on
			// to an activity.
			Context app = context.getApplicationContext();
			instance = new DeviceInfo(app != null ? app : context);
		}
		return instance;
	}

	private DeviceInfo(Context context) {
		androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidID == null || androidID.length() == 0) {
			// No system id: one made once and kept for this install.
			SharedPreferences sp = PrefsUtil.get(context);
			androidID = sp.getString("device_android_id", "");
			if (androidID.length() == 0) {
				// A random UUID without dashes, cut to 16 hex characters. Hex characters can never
				// hold '$' or '\'.
				androidID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				// commit writes synchronously, so the id is stored before any request can use it.
				sp.edit().putString("device_android_id", androidID).commit();
			}
		}
		PackageManager pm = context.getPackageManager();
		// Set before the try, so the fields stay non-null even if the package lookup throws part
		// way through.
		appName = appVersion = channel = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = SystemUtils.blankString(pi.versionName);
			appVersionCode = pi.versionCode;
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appName = String.valueOf(pm.getApplicationLabel(ai));
			if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null) {
				channel = String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			SystemUtils.error(e.getMessage(), e);
		}
		// Applied after the catch, so the default also covers a failed package lookup.
		if (channel.length() == 0) channel = "360";
		// Defaults for devices with no telephony service.
		imei = imsi = phone = Operator = "";
		phoneType = "NONE";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			Operator = SystemUtils.blankString(tm.getNetworkOperatorName());
			phoneType = SystemUtils.getPhoneType(tm);
			// Newer systems refuse these ids to apps; they then stay empty.
			try {
				imei = SystemUtils.blankString(tm.getDeviceId());
				imsi = SystemUtils.blankString(tm.getSubscriberId());
				phone = SystemUtils.blankString(tm.getLine1Number());
			} catch (RuntimeException e) {
				SystemUtils.debug("device ids not readable: " + e);
			}
		}
		// The fallback comes after the telephony step, so an empty or refused IMEI becomes the
		// ANDROID_ID or the stored random id.
		if (imei.length() == 0) imei = androidID;
		// Computed from the final imei, so it is also set when imei is the fallback id.
		pwdimei = SystemUtils.md5(imei);
		manufacturer = SystemUtils.blankString(Build.MANUFACTURER) + " " + SystemUtils.blankString(Build.MODEL);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenSizeWidth = dm.widthPixels;
		screenSizeHeight = dm.heightPixels;
		SDKCODE = Build.VERSION.SDK_INT;
		SDKVersion = SystemUtils.blankString(Build.VERSION.RELEASE);
		Ip = localIp();
	}

	/** The first IPv4 address of this device that is not a loopback one, else "". */
	private static String localIp() {
		try {
			// getNetworkInterfaces can return null; Collections.list then throws and the catch
			// returns "". Interfaces are walked in system order and the first match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
				}
			}
		} catch (Exception e) {
			SystemUtils.debug("no ip: " + e);
		}
		return "";
	}
}
