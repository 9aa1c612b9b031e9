/*
 * Walks the profile screen reached from the Me tab's avatar: picking and cropping an avatar, the
 * change-password entry, binding a phone, an e-mail and a QQ account, and logging out. Robolectric
 * does not run started activities by itself, so each screen is built by hand from its recorded
 * intent and its result fed back with receiveResult. SMS codes come from server output that
 * MyFragmentTest.teeServerLog copies into a buffer. forgetUser puts System.out back and clears the
 * current user after each test.
 */
package net.talvoria.wengu.userinfo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.bean.User;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiCodeUtil;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.fragment.MyFragmentTest;

public class UserInfoActivityTest extends AppTestBase {

	/** Taps a row of the profile's bindings list, fills the screen it starts and clicks its button. */
	@SuppressWarnings("unchecked")
	private static Activity bind(UserInfoActivity profile, int row, int button, String account, String secret) throws Exception {
		ListView others = profile.findViewById(R.id.userinfo_menu_listview1);
		others.performItemClick(null, row, row);
		Intent request = shadowOf(profile).getNextStartedActivity();
		// The screen class comes from the started intent, so one helper serves the phone, e-mail
		// and QQ rows. The bangding button means the fields phone_num and verifi_code_edit, any
		// other button account and password; a null secret takes the code VerifiCodeUtil currently
		// holds.
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(request.getComponent().getClassName()), request).setup().get();
		((EditText) screen.findViewById(button == R.id.bangding ? R.id.phone_num : R.id.account)).setText(account);
		((EditText) screen.findViewById(button == R.id.bangding ? R.id.verifi_code_edit : R.id.password)).setText(secret != null ? secret : VerifiCodeUtil.getInstance().getCode());
		screen.findViewById(button).performClick();
		// Waits for the screen to finish, then gives its result code and intent to the profile.
		await(screen::isFinishing);
		shadowOf(profile).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Returned so callers can read what the finished screen started.
		return screen;
	}

	/**
	 * The original System.out, kept so forgetUser can restore it once the server log has been
	 * teed.
	 */
	private final PrintStream out = System.out;

	@After
	public void forgetUser() {
		System.setOut(out);
		WenguApp.setcurrUserModel(null);
	}

	@Test
	public void meTabAvatarOpensTheProfileWhereAvatarPasswordAndBindingsWork() throws Exception {
		ByteArrayOutputStream log = MyFragmentTest.teeServerLog(out);
		// External storage is reported as mounted before the avatar is saved under
		// CacheUtil.cacheLongtermPath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainTabActivity> back = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = back.get();
		// Logs user 7 in through the prefs; the model is reset below so no earlier user stays
		// current.
		PrefsUtil.get(main).edit().putString("user_id", "7").putString("user_login_name", "13800001111").commit();
		WenguApp.setcurrUserModel(null);
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(4);
		// Tab 4 builds its views later, so the test waits for the avatar.
		await(() -> main.findViewById(R.id.user_icon) != null);
		main.findViewById(R.id.user_icon).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("13800001111", ((User) start.getSerializableExtra("userinfo")).getUserName());

		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, start).setup().get();
		assertEquals("13800001111", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
		// avatar: album, crop, then saved and shown
		profile.findViewById(R.id.user_icon).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button is the album choice; idling runs what it posted.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/1");
		// The picked image's uri goes into the crop request unchanged.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals(picture, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop returns a 150 by 150 bitmap under "data"; the profile writes it to avatar.jpg
		// and shows that same bitmap object.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(new File(CacheUtil.cacheLongtermPath + "userCache/avatar.jpg").exists());
		assertSame(cropped, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_icon)).getDrawable()).getBitmap());
		// a crop that hands back no picture leaves the avatar
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertSame(cropped, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_icon)).getDrawable()).getBitmap());
		// change password
		((ListView) profile.findViewById(R.id.userinfo_menu_listview)).performItemClick(null, 2, 2);
		// Row 2 of the first menu list opens the password screen.
		assertEquals(ChangePasswordActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		// bind phone (with the code the server sends it; a wrong one binds nothing), e-mail (with the captcha's code) and QQ
		((ListView) profile.findViewById(R.id.userinfo_menu_listview1)).performItemClick(null, 0, 0);
		Activity phone = Robolectric.buildActivity(UserBindingActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		((EditText) phone.findViewById(R.id.phone_num)).setText("13912345678");
		// Requesting a code makes the server print it to the teed log.
		phone.findViewById(R.id.verifi_code).performClick();
		await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		Matcher sms = Pattern.compile("SMS to 13912345678: verification code (\\d+)").matcher(log.toString(StandardCharsets.UTF_8));
		assertTrue(sms.find());
		((EditText) phone.findViewById(R.id.verifi_code_edit)).setText("x");
		// A wrong code keeps the screen open; it is then closed by hand and the bind repeated
		// through bind with the logged code.
		phone.findViewById(R.id.bangding).performClick();
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(phone.isFinishing());
		phone.finish();
		bind(profile, 0, R.id.bangding, "13912345678", sms.group(1));
		// The e-mail row also uses the bangding button, with the address in phone_num; on success
		// it starts SendEmailActivity, which shows the address.
		Intent sent = shadowOf(bind(profile, 1, R.id.bangding, "me@mail.com", null)).getNextStartedActivity();
		Activity email = Robolectric.buildActivity(SendEmailActivity.class, sent).setup().get();
		assertEquals("me@mail.com", ((TextView) email.findViewById(R.id.send_email_success_text)).getText().toString());
		bind(profile, 2, R.id.binding_button, "10001", "secret");
		// Lets posted updates refresh the bindings list before its texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = texts(profile.findViewById(R.id.userinfo_menu_listview1));
		assertTrue(shown.toString(), shown.containsAll(List.of("13912345678", "me@mail.com", "10001")));
		// log out: the profile closes and the Me tab shows the guest
		profile.findViewById(R.id.user_logout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isFinishing());
		// Resuming the main screen makes the Me tab show the user again, now the guest.
		back.pause().resume();
		assertEquals("游客", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
	}
}
