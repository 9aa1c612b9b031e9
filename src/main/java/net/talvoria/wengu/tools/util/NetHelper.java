/*
 * Builds HTTP connections and clients that go through a proxy when the active network is mobile.
 * The proxy is taken from the platform default proxy settings or from system properties. If
 * neither gives one, it falls back to a fixed host when the preferred carrier APN name matches
 * certain values. That APN name is read from the telephony content provider and cached in a static
 * field that both proxy lookups share. getConnection and getHttpsConnection use a java.net.Proxy
 * for URL connections, while the deprecated getHttpClient sets an HttpHost on the Apache client.
 */
package net.talvoria.wengu.tools.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetHelper {
	private static final String TAG = NetHelper.class.getSimpleName();
	private static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * Cached APN name shared by both proxy lookups. Null means it was never read or there is no
	 * preferred APN row, so the provider is queried again on the next lookup.
	 */
	private static String sAPN = null;
	public static final String USER_AGENT = "WH";
	/**
	 * Both values are milliseconds. 20 s is used for connecting and 30 s for reading or socket
	 * timeouts.
	 */
	public final static int CONNECTION_TIMEOUT = 20000;
	public final static int CONNECTION_TIMEOUT_LONG = 30000;

	/**
	 * Stores the apn column (index 1 of the projection) of the preferred APN row in sAPN. A null
	 * cursor is treated as "wifi" and an empty cursor leaves sAPN null. Any exception is
	 * swallowed, so sAPN keeps its previous value.
	 */
	private static void setAPNType(Context ctx) {
		try {
			final ContentResolver resolver = ctx.getContentResolver();
			final Cursor c = resolver.query(PREFERRED_APN_URI, new String[] {
					"_id", "apn", "type" }, null, null, null);
			if (c == null) {
				sAPN = "wifi";
			} else {
				c.moveToFirst();
				if (c.isAfterLast()) {
					sAPN = null;
					c.close();
				} else {
					sAPN = c.getString(1);
					c.close();
				}
			}
		} catch (Exception e) {
		}
	}

	public static String getAPN() {
		return sAPN;
	}

	/**
	 * Returns "mobile" if the mobile network is connected or connecting, else "wifi" under the
	 * same test, else an empty string. Wi-Fi state is read only when mobile network info exists,
	 * so without it the result is always "".
	 */
	public static String getNetType(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null, wifi = null;
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			return "mobile";
		} else if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			return "wifi";
		} else {
			return "";
		}
	}

	/**
	 * Returns the proxy for the Apache client as an HttpHost, or null when none applies. Follows
	 * the same order as getHttpProxy, except that only the cmwap and uinwap APN names trigger the
	 * fallback host.
	 */
	public static HttpHost getHttpProxyHost(Context ctx) {
		HttpHost proxy = null;
		if (sAPN == null) {
			setAPNType(ctx);
		}
		try {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			// Without a platform default host the system properties are tried. A missing port
			// property means 80, and an unparsable one throws, which ends in null.
			if (proxyHost == null) {
				proxyHost = System.getProperty("http.ProxyHost");
				String port = System.getProperty("http.proxyPort");
				if (port == null) {
					proxyPort = 80;
				} else {
					proxyPort = Integer.parseInt(port);
				}
			}

			// -1 means no port was reported, so a host with port -1 becomes host:80.
			if (proxyPort == -1) {
				proxyPort = 80;
			}

			if (proxyHost != null) {
				proxy = new HttpHost(proxyHost, proxyPort);
			} else {
				if (sAPN != null) {

					if (sAPN.equalsIgnoreCase("cmwap")
							|| sAPN.equalsIgnoreCase("uinwap")) {
						proxyHost = "10.0.0.172";
						proxyPort = 80;
						proxy = new HttpHost(proxyHost, proxyPort);
					}
				}
			}
		} catch (Exception ex) {
		}
		return proxy;
	}

	/**
	 * Does the same lookup as getHttpProxyHost but returns an HTTP-type java.net.Proxy, and the
	 * APN fallback also accepts 3gwap. Returns null when no proxy applies or any step throws.
	 */
	private static java.net.Proxy getHttpProxy(Context ctx) {
		if (sAPN == null) {
			setAPNType(ctx);
		}
		try {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (proxyHost == null) {
				proxyHost = System.getProperty("http.ProxyHost");
				String port = System.getProperty("http.proxyPort");
				if (port == null) {
					proxyPort = 80;
				} else {
					proxyPort = Integer.parseInt(port);
				}
			}

			if (proxyPort == -1) {
				proxyPort = 80;
			}

			if (proxyHost != null) {
				return new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(
								proxyHost, proxyPort));
			} else {
				if (sAPN != null) {

					if (sAPN.equalsIgnoreCase("cmwap")
							|| sAPN.equalsIgnoreCase("uinwap")
							|| sAPN.equalsIgnoreCase("3gwap")) {
						proxyHost = "10.0.0.172";
						proxyPort = 80;
						return new java.net.Proxy(
								java.net.Proxy.Type.HTTP, new InetSocketAddress(
										proxyHost, proxyPort));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens an HttpURLConnection without connecting it, using the given timeouts in milliseconds.
	 * A proxy is looked up only when the active network is mobile. On other networks, or when no
	 * proxy applies, the default route is used.
	 */
	public static HttpURLConnection getConnection(Context context, String url,
			int conTimeout, int readTimeout) throws IOException {

		URL curl = new URL(url);
		HttpURLConnection connection = null;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 使用代理
				java.net.Proxy proxy = getHttpProxy(context);
				if (proxy != null)
					connection = (HttpURLConnection) curl.openConnection(proxy);
				else
					connection = (HttpURLConnection) curl.openConnection();
			} else { // WiFi连接
				connection = (HttpURLConnection) curl.openConnection();
			}

			connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(conTimeout);

		} catch (Exception e) {
			// no active network, or the connection could not be opened
			throw new IOException(e);
		}

		return connection;
	}

	public static HttpURLConnection getHttpConnection(Context context,
			String url) throws IOException {
		// Uses 20 s to connect and 30 s to read.
		return getConnection(context, url, CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT_LONG);
	}

	/**
	 * Returns an unconnected HttpsURLConnection, or null if anything fails, so callers must check
	 * for null. Unlike getConnection, it looks up the proxy on every network type but uses it only
	 * on mobile.
	 */
	public static HttpsURLConnection getHttpsConnection(Context context,
			String url) {
		HttpsURLConnection connection = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			// Replaces the process-wide default SSL socket factory for every later
			// HttpsURLConnection. init with null managers takes the platform default key and trust
			// managers.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			URL curl = new URL(url);
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			java.net.Proxy proxy = getHttpProxy(context);
			if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					&& (proxy != null)) {
				connection = (HttpsURLConnection) curl.openConnection(proxy);
			} else {
				connection = (HttpsURLConnection) curl.openConnection();
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(CONNECTION_TIMEOUT_LONG);
		} catch (Exception e) {
			connection = null;
		}
		return connection;
	}

	/**
	 * Builds an Apache client with the given connect timeout, a 30 s socket timeout and the
	 * USER_AGENT header. The proxy is set only when the active network is mobile and a proxy host
	 * resolves. With no active network, or on any exception, the client comes back without a
	 * proxy.
	 */
	@Deprecated
	public static DefaultHttpClient getHttpClient(Context ctx, int timeOut) {

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams,
				CONNECTION_TIMEOUT_LONG);

		String wid = Build.BRAND + " " + (Build.MODEL == null ? "" : Build.MODEL);

		HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		int nType = -1;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				nType = networkInfo.getType();
			}

			if (nType == ConnectivityManager.TYPE_MOBILE) {
				HttpHost proxy = getHttpProxyHost(ctx);
				if (proxy != null)
					httpclient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);

			}
		} catch (Exception ex) {

		}

		return httpclient;

	}

	public static AndroidHttpClient getHttpClient(Context context) {
		// This client gets its own user agent string rather than USER_AGENT. AndroidHttpClient
		// instances must be closed by the caller.
		return AndroidHttpClient.newInstance("VIVAANDROID", context);
	}

}
