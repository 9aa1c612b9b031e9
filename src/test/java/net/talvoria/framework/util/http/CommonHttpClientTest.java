package net.talvoria.framework.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class CommonHttpClientTest extends AppTestBase {

	/** Records what each handler method was called with. */
	static class Recorder implements ResponseHandlerInterface {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onError(Throwable error) {
			calls.add("error");
		}

		@Override
		public void onSuccess(int statusCode, HttpResponse response) {
			try {
				calls.add(statusCode + " " + EntityUtils.toString(response.getEntity(), "GBK"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers) {
			calls.add("failure " + statusCode);
		}
	}

	@Test
	public void callsTheHandlerForSuccessFailureAndErrorBeforeReturning() throws Exception {
		Recorder r = new Recorder();
		RequestParams params = new RequestParams();
		params.put("dummy", null);
		new CommonHttpClient().get(null, "http://hq.sinajs.cn/list=sh600000", null, params, r);
		new CommonHttpClient().post(null, "https://api.qa-service.example/no/such/path", null, params, null, r);
		new CommonHttpClient(1).get("http://api.stockapp.example/api/user/activeuser", null, r);
		assertEquals(3, r.calls.size());
		assertTrue(r.calls.get(0), r.calls.get(0).startsWith("200 var hq_str_sh600000=\"浦发银行,"));
		assertEquals("failure 404", r.calls.get(1));
		assertEquals("error", r.calls.get(2));
	}

	@Test
	public void storesTheSessionCookieAndSendsItBackUpToTheFirstSemicolon() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		IoUtils.getUrlContent("https://api.qa-service.example/api/question/verifycode", context, null, null, "utf-8", true);
		String stored = PrefsUtil.get(context).getString("user_login_sissid", "");
		assertTrue(stored, stored.startsWith("VCODESESSION=") && stored.contains(";"));

		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] sent = new String[1];
		echo.createContext("/", ex -> {
			sent[0] = ex.getRequestHeaders().getFirst("Cookie");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		echo.start();
		try {
			String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
			Object got = DataAccessService.getObject(context, url, "utf-8", false, content -> content, false);
			assertEquals("ok", got);
			assertEquals(stored.substring(0, stored.indexOf(';')), sent[0]);

			// a cookie stored without a ';' is sent whole
			IoUtils.headers.clear();
			PrefsUtil.get(context).edit().putString("user_login_sissid", "sid=abc").commit();
			DataAccessService.postObject(context, new RequestParams(), url, "utf-8", false, content -> content, false);
			assertEquals("sid=abc", sent[0]);
			DataAccessService.postObjectNopar(context, new RequestParams(), url, "utf-8", false, content -> content, false);
			assertEquals("sid=abc", sent[0]);
			DataAccessService.list(context, url, "utf-8", false, content -> new ArrayList<Object>());
			assertEquals("sid=abc", sent[0]);
			// a request that saves no cookie keeps the stored one
			IoUtils.getUrlContent("https://api.qa-service.example/api/question/verifycode", context, null, null, "utf-8", false);
			assertEquals("sid=abc", PrefsUtil.get(context).getString("user_login_sissid", ""));
		} finally {
			echo.stop(0);
		}
	}
}
