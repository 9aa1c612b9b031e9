/*
 * Logs in from the Me tab's header with an SMS code. An empty code and a wrong one are refused
 * without storing a user; the right one stores the login name, id and session in the prefs, sets
 * the current user and closes the screen. The code comes from server output teed into a buffer by
 * MyFragmentTest.teeServerLog, and restore puts System.out back and clears the current user
 * afterwards. It ends with the masking in Util.PhonePassToString.
 */
package net.talvoria.wengu.userinfo.useraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.fragment.MyFragmentTest;

public class LoginActivityTest extends AppTestBase {

	/**
	 * The original System.out, restored after each test.
	 */
	private final PrintStream out = System.out;

	@After
	public void restore() {
		System.setOut(out);
		WenguApp.setcurrUserModel(null);
	}

	@Test
	public void meTabHeaderLogsInWithTheSmsCodeAndWrongOrEmptyCodesLogNobodyIn() {
		ByteArrayOutputStream log = MyFragmentTest.teeServerLog(out);
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = tabs.get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(4);
		await(() -> main.findViewById(R.id.user_info_layout) != null);
		main.findViewById(R.id.user_info_layout).performClick();
		// The login screen is built from the intent the header tap started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		((EditText) login.findViewById(R.id.login_phone_num)).setText("13700002222");
		login.findViewById(R.id.login_verifi_code).performClick();
		await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The SMS line the server printed carries the code as group 1.
		Matcher sms = Pattern.compile("SMS to 13700002222: verification code (\\d+)").matcher(log.toString(StandardCharsets.UTF_8));
		assertTrue(sms.find());

		EditText code = login.findViewById(R.id.login_verifi_code_edit);
		// An empty code is refused before any request, so the toast is there without waiting.
		login.findViewById(R.id.login_button).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Prefixing "x" makes the code wrong while keeping its digits.
		code.setText("x" + sms.group(1));
		login.findViewById(R.id.login_button).performClick();
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		SharedPreferences sp = PrefsUtil.get(login);
		assertFalse(login.isFinishing());
		// A refused code leaves no user id stored.
		assertEquals("", sp.getString("user_id", ""));

		code.setText(sms.group(1));
		login.findViewById(R.id.login_button).performClick();
		await(login::isFinishing);
		assertEquals("13700002222", sp.getString("user_login_name", ""));
		assertEquals(sp.getString("user_id", null), WenguApp.getCurrUserModel().getId());
		assertFalse(WenguApp.getCurrUserModel().getId().isEmpty());
		assertTrue(sp.getString("user_login_sissid", "").startsWith("JSESSIONID="));
		tabs.pause().resume();
		// After resume the header shows the masked login name: "137", "*", then "2222" from index
		// 7.
		assertEquals("股友：137*2222", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// the mask keeps 3 characters, one "*", then from index 7; no name is the guest
		assertEquals("138*5678", Util.PhonePassToString("13812345678"));
		assertEquals("游客", Util.PhonePassToString(""));
		assertEquals("游客", Util.PhonePassToString(null));
	}
}
