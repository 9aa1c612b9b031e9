/*
 * Static helpers for an Android client: build details gathered into a cached header map, a cached
 * user-agent string, conditional logging, MD5 hashing, query-string parsing, DES encryption to
 * Base64 text, and names for telephony network and phone types. The header map and user agent are
 * built on first call and then reused, so later calls see the first result. Debug logging is
 * governed by the static enableDebug flag, which both setDebug and the one-time file probe in
 * isEnableDebug write. The String-based DES methods wrap the byte-based ones and turn any failure
 * into null.
 */
package net.talvoria.framework.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.talvoria.framework.GlobalParams;

public final class SystemUtils {

  /**
   * Read directly by debug(). It starts true, so logging stays on until setDebug(false) is called.
   */
  private static boolean   enableDebug     = true;
  /**
   * Set on the first isEnableDebug call, so the file probe runs at most once per process.
   */
  private static boolean   isCheck         = false;
  public static int        SDK_VERSION     = 1;
  /**
   * Both caches stay null until first use and are never cleared afterwards.
   */
  private static Map<String, String> requestHeaders = null;
  private static String    userAgent       = null;

  /**
   * Builds the map once from Build fields, storing null fields as empty strings. It returns the
   * same shared instance every time, so a change one caller makes to the map is seen by all later
   * callers.
   */
  public static Map<String, String> getRequestHeaders() {
    if (requestHeaders == null) {
      requestHeaders = new HashMap<String, String>();
      requestHeaders.put("ANDROID_BOARD", blankString(Build.BOARD));
      requestHeaders.put("ANDROID_BRAND", blankString(Build.BRAND));
      requestHeaders.put("ANDROID_CPU_ABI", blankString(Build.CPU_ABI));
      requestHeaders.put("ANDROID_DEVICE", blankString(Build.DEVICE));
      requestHeaders.put("ANDROID_DISPLAY", blankString(Build.DISPLAY));
      requestHeaders.put("ANDROID_FINGERPRINT", blankString(Build.FINGERPRINT));
      requestHeaders.put("ANDROID_HOST", blankString(Build.HOST));
      requestHeaders.put("ANDROID_ID", blankString(Build.ID));
      requestHeaders.put("ANDROID_MANUFACTURER", blankString(Build.MANUFACTURER));
      requestHeaders.put("ANDROID_MODEL", blankString(Build.MODEL));
      requestHeaders.put("ANDROID_PRODUCT", blankString(Build.PRODUCT));
      requestHeaders.put("ANDROID_TAGS", blankString(Build.TAGS));
      requestHeaders.put("ANDROID_TYPE", blankString(Build.TYPE));
      requestHeaders.put("ANDROID_USER", blankString(Build.USER));
      requestHeaders.put("ANDROID_CODENAME", blankString(Build.VERSION.CODENAME));
      requestHeaders.put("ANDROID_INCREMENTAL", blankString(Build.VERSION.INCREMENTAL));
      requestHeaders.put("ANDROID_VERSION_SDK", blankString(Build.VERSION.SDK));
      // SDK_INT is an int, so it is concatenated with "" to become a String value.
      requestHeaders.put("ANDROID_VERSION_SDK_INT", Build.VERSION.SDK_INT+"");
    }
    return requestHeaders;
  }

  public static void setDebug(boolean debug) {
    enableDebug = debug;
  }

  /**
   * Checks the IoUtils cache directory for a regular file named ".debug" on the first call only.
   * Finding the file forces enableDebug to true, but its absence never clears the flag, so
   * otherwise the result reflects setDebug. Any exception from the probe is swallowed, and because
   * isCheck is already set the probe is not retried.
   */
  public static boolean isEnableDebug() {
    if (!isCheck) {
      isCheck = true;
      try {
        File cacheDir = IoUtils.getCacheDir();
        if (cacheDir.exists() && cacheDir.isDirectory()) {
          File debugFile = new File(cacheDir, ".debug");
          if (debugFile.exists() && debugFile.isFile()) {
            enableDebug = true;
          }
        }
      } catch (Exception e) {
      }
    }
    return enableDebug;
  }

  /**
   * Uses the flag directly rather than isEnableDebug, so the ".debug" file only takes effect after
   * isEnableDebug has been called once.
   */
  public static void debug(String msg) {
    if (enableDebug) {
      Log.d(GlobalParams.TAG, msg);
    }
  }

  /**
   * Error logging ignores the debug flag and always writes.
   */
  public static void error(String msg) {
    Log.e(GlobalParams.TAG, msg);
  }

  public static void error(String msg, Throwable e) {
    Log.e(GlobalParams.TAG, msg, e);
  }

  /**
   * True only when all three Build values match exactly; a device that differs in any one of them
   * is reported as not an emulator.
   */
  public static boolean isEmulator() {
    return "unknown".equals(Build.BOARD) && "generic".equals(Build.DEVICE) && "generic".equals(Build.BRAND);
  }

  /**
   * Null and empty input are returned unchanged. Otherwise the bytes in the platform default
   * charset are hashed, and the digest is read as a positive BigInteger.
   */
  public static String md5(String message) {
    if (message != null && message.length() > 0) {
      MessageDigest messageDigest;
      try {
        messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(message.getBytes());
        // "%032X" gives upper-case hex left-padded with zeros to 32 digits. A digest that begins
        // with the byte 0x0A therefore still yields "0A..." rather than a 31-character string.
        message = String.format("%032X", new BigInteger(1, messageDigest.digest()));
      } catch (NoSuchAlgorithmException e) {
        message = message.substring(0, 32);
      }
    }

    return message;
  }

  public static String blankString(String src) {
    if (src == null)
      return "";
    else
      return src;
  }

  /**
   * Computed once and cached; every later call returns the same string whatever Context is passed.
   */
  public static String getUserAgent(Context context) {
    if (userAgent == null) {
      String preUA = null;
      try {
        // A temporary WebView reports the platform's default agent. Any exception here falls
        // through to the manually built string below.
        WebView view = new WebView(context);
        preUA = view.getSettings().getUserAgentString();
        view.destroy();
      } catch (Exception e) {
      }
      // Missing or empty WebView output, or the literal "Java0", triggers the manual build.
      if (preUA == null || preUA.length() == 0 || preUA.equals("Java0")) {

        // if not found, we generate it manually.
        StringBuilder ua = new StringBuilder();

        String name = System.getProperty("os.name", "Linux");
        ua.append("Mozilla/5.0 (").append(name);
        ua.append("; U");

        String version = "Android " + Build.VERSION.RELEASE;
        ua.append("; ").append(version);

        Locale locale = Locale.getDefault();

        // For a zh_CN default locale, lang becomes "zh" and country "cn", giving "cn-zh". With no
        // country the language is used alone, and an empty language becomes "en".
        String lang = locale.getLanguage().toLowerCase();
        if (lang.length() == 0) {
          lang = "en";
        }

        String country = locale.getCountry().toLowerCase();
        if (country.length() > 0) {
          lang = country + "-" + lang;
        }
        ua.append("; ").append(lang);

        ua.append("; ").append(Build.MODEL); // MODEL
        ua.append(" Build/").append(Build.ID); // ID
        ua.append(") ");
        String base = "AppleWebKit/0.0 (KHTML, like Gecko) Version/0.0 Mobile Safari/0.0";
        ua.append(base);
        preUA = ua.toString();
      }

      // The suffix is appended to both the WebView string and the built string, so the cached
      // value always ends with it.
      userAgent = preUA + " (Mobile; " + "afma-sdk-onShow-v" + "4.1.0" + ")";
    }
    return userAgent;
  }

  /** Given a URI, returns the keys and values found in its query string. */
  public static HashMap<String, String> getParameters(Uri uri) {
    // Returns null for a null URI.
    if (uri == null) {
      return null;
    }
    HashMap<String, String> parameters = new HashMap<String, String>();
    // The encoded query is split on '&' and '=' before decoding, so escaped separators inside keys
    // or values do not split pairs.
    String query = uri.getEncodedQuery();
    if (query != null) {
      String[] pairs = query.split("&");
      for (int i = 0; i < pairs.length; i++) {
        int splitAt = pairs[i].indexOf('=');
        // A single pair without '=' discards everything and returns null. An empty query string
        // also lands here, because "".split("&") yields one empty element, while a URI with no
        // query at all gets an empty map.
        if (splitAt == -1) {
          return null;
        }
        String key = pairs[i].substring(0, splitAt);
        String value = pairs[i].substring(splitAt + 1);
        // The one-argument URLDecoder.decode uses the platform default charset and turns '+' into
        // a space, so "q=a+b%21" gives q -> "a b!". A repeated key keeps its last value.
        parameters.put(URLDecoder.decode(key), URLDecoder.decode(value));
      }
    }
    return parameters;
  }

  /**
   * DES加密
   */
  public static String desCrypto(String key, String text) {
    // Any exception, including one from a null text or key, becomes a null result.
    String result = null;
    try {
      result = desCrypto(key, text.getBytes("utf-8"));
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Expects the Base64 text produced by desCrypto. Invalid Base64, a wrong key or a padding error
   * all return null.
   */
  public static String desDeCrypto(String key, String cryptoText) {
    String result = null;
    try {
      result = new String(desDeCrypto(key, base64Decode(cryptoText)), "utf-8");
    } catch (Exception e) {
    }
    return result;
  }

  public static String desCrypto(String key, byte[] bytes) throws GeneralSecurityException {
    // DESKeySpec takes the first 8 bytes of the key in the platform default charset and throws if
    // fewer are available.
    DESKeySpec dks = new DESKeySpec(key.getBytes());
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    Key secretKey = keyFactory.generateSecret(dks);
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    // The key bytes also serve as the CBC IV, so decryption must be given exactly the same key
    // string to recover the first block.
    AlgorithmParameterSpec paramSpec = new IvParameterSpec(key.getBytes());
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
    byte[] result = cipher.doFinal(bytes);
    // Base64.DEFAULT inserts line breaks and a trailing newline into the output text.
    return base64EncodeToString(result);
  }

  public static byte[] desDeCrypto(String key, byte[] value) throws GeneralSecurityException {
    DESKeySpec dks = new DESKeySpec(key.getBytes());
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    Key secretKey = keyFactory.generateSecret(dks);
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    IvParameterSpec iv = new IvParameterSpec(key.getBytes());
    // Mirrors desCrypto's key and IV setup; doFinal checks and strips the PKCS5 padding.
    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
    return cipher.doFinal(value);

  }

  static String base64EncodeToString(byte[] data) {
    return Base64.encodeToString(data, Base64.DEFAULT);
  }

  /**
   * Decodes with the same DEFAULT flag used for encoding, which accepts the embedded line breaks.
   */
  static byte[] base64Decode(String str) {
    return Base64.decode(str, Base64.DEFAULT);
  }

  /**
   * Only the listed constants get their own names. Any other value, including types not listed
   * here such as LTE, returns "UNKNOWN".
   */
  public static String getNetworkType(TelephonyManager tm) {
    int networkTypeInt = tm.getNetworkType();
    String networkType = "UNKNOWN";
    switch (networkTypeInt) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
        networkType = "GPRS";
        break;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        networkType = "EDGE";
        break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
        networkType = "UMTS";
        break;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        networkType = "HSDPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        networkType = "HSUPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPA:
        networkType = "HSPA";
        break;
      case TelephonyManager.NETWORK_TYPE_CDMA:
        networkType = "CDMA";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        networkType = "EVDO_0";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        networkType = "EVDO_A";
        break;
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        networkType = "1xRTT";
        break;
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        networkType = "UNKNOWN";
        break;
      default:
        networkType = "UNKNOWN";
        break;
    }
    return networkType;
  }

  /**
   * Only GSM and CDMA get their own names; every other phone type, including NONE, returns "NONE".
   */
  public static String getPhoneType(TelephonyManager tm) {
    int phoneTypeInt = tm.getPhoneType();
    String phoneType = "NONE";
    switch (phoneTypeInt) {
      case TelephonyManager.PHONE_TYPE_GSM:
        phoneType = "GSM";
        break;
      case TelephonyManager.PHONE_TYPE_NONE:
        phoneType = "NONE";
        break;
      case TelephonyManager.PHONE_TYPE_CDMA:
        phoneType = "CDMA";
        break;
      default:
        phoneType = "NONE";
        break;
    }
    return phoneType;

  }
}
