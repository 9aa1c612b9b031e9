/*
 * Checks UrlHelper's {:name} placeholders. buildAPIUrlWithNameParams puts the API host in front
 * and fills androidid from DeviceInfo and userid from the prefs when the map lacks them.
 * buildUrlWithNameParams fills only the keys given, and placeholders without an entry stay as
 * written.
 */
package net.talvoria.wengu.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class UrlHelperTest extends AppTestBase {

	@Test
	public void fillsNamedParamsAndAddsTheDeviceAndUserUnlessGiven() {
		Context context = RuntimeEnvironment.getApplication();
		// User 201 supplies userid.
		PrefsUtil.get(context).edit().putString("user_id", "201").commit();
		String template = "/api/x?page={:page}&androidid={:androidid}&userid={:userid}&other={:other}";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "2");
		assertEquals("https://api.sample-service.example/api/x?page=2&androidid=" + DeviceInfo.instance(context).androidID
				+ "&userid=201&other={:other}", UrlHelper.buildAPIUrlWithNameParams(template, params, context));

		params = new HashMap<String, String>();
		params.put("androidid", "dev");
		params.put("userid", "7");
		// The given androidid and userid are used; page, absent here, keeps its placeholder.
		assertEquals("/api/x?page={:page}&androidid=dev&userid=7&other={:other}", UrlHelper.buildUrlWithNameParams(template, params, context));
		// values go in as typed, '$' and '\' too; a missing one as empty
		params.put("page", "$1\\");
		params.put("other", null);
		assertEquals("/api/x?page=$1\\&androidid=dev&userid=7&other=", UrlHelper.buildUrlWithNameParams(template, params, context));
		// An empty map leaves the template as it was, with no device or user filled in.
		assertEquals(template, UrlHelper.buildUrlWithNameParams(template, new HashMap<String, String>(), context));
	}
}
