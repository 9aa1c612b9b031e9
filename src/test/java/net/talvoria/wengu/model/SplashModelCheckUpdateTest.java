/*
 * Tests the update check. The server's reply for the running version offers a newer apk. The
 * converter flags an update only when versionno exceeds the app's version code, and reads the
 * message and apk URL. A missing description or updateurl leaves the code at 0.
 */
package net.talvoria.wengu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.tools.util.DeviceInfo;

public class SplashModelCheckUpdateTest extends AppTestBase {

	@Test
	public void updateAnswerIsNewerOnlyAboveTheAppVersionAndNeedsEveryField() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int app = DeviceInfo.instance(activity).appVersionCode;
		// With the running version code, the server still reports an update and gives the apk's
		// URL.
		SplashModel fromServer = SplashModel.checkUpdate(app, activity);
		assertEquals(1, fromServer.getCode());
		assertTrue(fromServer.isupdate);
		assertTrue(fromServer.getApkurl().endsWith("/api/user/download/wengu-1.2.0.apk"));

		SplashModel.SplashObjectConvert convert = new SplashModel.SplashObjectConvert();
		// When the versions are equal, the code is read but no update is flagged.
		SplashModel same = (SplashModel) convert.convert("{\"description\":\"d\",\"versionno\":" + app + ",\"updateurl\":\"u\",\"code\":1}");
		assertEquals(1, same.getCode());
		assertFalse(same.isupdate);
		// One above the app's version code flags the update and maps updateurl to the apk URL and
		// description to the message.
		SplashModel newer = (SplashModel) convert.convert("{\"description\":\"d\",\"versionno\":" + (app + 1) + ",\"updateurl\":\"u\",\"code\":1}");
		assertTrue(newer.isupdate);
		assertEquals("u", newer.getApkurl());
		assertEquals("d", newer.getMessage());
		// a missing field ahead of code leaves code 0, which no caller acts on
		assertEquals(0, ((SplashModel) convert.convert("{\"versionno\":" + (app + 1) + ",\"updateurl\":\"u\",\"code\":1}")).getCode());
		assertEquals(0, ((SplashModel) convert.convert("{\"description\":\"d\",\"versionno\":" + (app + 1) + ",\"code\":1}")).getCode());
	}
}
