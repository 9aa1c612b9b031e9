/*
 * Covers MainTabActivity's Me tab: the guest state, the avatar upload, the settings, recommended
 * apps and about dialogs, and a download link. Requests are checked in what is printed to
 * System.out. teeServerLog swaps System.out for a stream that copies every byte to both the old
 * stream and a buffer, and restore puts System.out back after each test. loggedIn seeds prefs for
 * user 201 before building the activity. row clicks a menu entry by its position and returns the
 * dialog that was raised.
 */
package net.talvoria.wengu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.my.AboutActivity;
import net.talvoria.wengu.my.OpinionActivity;
import net.talvoria.wengu.my.RiskTipActivity;
import net.talvoria.wengu.service.DownloadService;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.userinfo.useraction.LoginActivity;

public class MyFragmentTest extends AppTestBase {

	/**
	 * Kept so restore can put back the stream that was in place before the tee.
	 */
	private final PrintStream out = System.out;
	/**
	 * Field initializers run for each test instance JUnit creates, so every test starts a fresh
	 * tee and an empty log.
	 */
	private final ByteArrayOutputStream bytes = teeServerLog(out);
	private final SharedPreferences sp = PrefsUtil.get(RuntimeEnvironment.getApplication());

	/** Copies what the stand-in prints (as UTF-8) into the buffer returned, until System.out is set back. */
	public static ByteArrayOutputStream teeServerLog(PrintStream out) {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Writes each byte to both targets with autoflush on. It decodes nothing itself, so
		// multi-byte UTF-8 text reaches the buffer intact.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				log.write(b);
			}
		}, true, StandardCharsets.UTF_8));
		// Also clears the current user model, so a test does not start with a user left by an
		// earlier test.
		WenguApp.setcurrUserModel(null);
		return log;
	}

	private String log() {
		return bytes.toString(StandardCharsets.UTF_8);
	}

	@After
	public void restore() {
		System.setOut(out);
		// Clears the user again, since several tests sign in and would otherwise leave their user
		// behind.
		WenguApp.setcurrUserModel(null);
	}

	/** MainTabActivity with the Me tab open. */
	public static MainTabActivity meTab() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(4);
		await(() -> main.findViewById(R.id.user_name) != null);
		return main;
	}

	/** The Me tab for the stand-in's user 201. */
	private MainTabActivity loggedIn() {
		// The login name, id and session cookie together make the Me tab treat user 201 as signed
		// in; the cookie is stored with its Path attribute.
		sp.edit().putString("user_id", "201").putString("user_login_name", "13909824854")
				.putString("user_login_sissid", "JSESSIONID=s201; Path=/").commit();
		return meTab();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Clicks the menu row at that position and returns the dialog shown last, which is the one
	 * this row opened.
	 */
	private static Dialog row(MainTabActivity main, int position) {
		((ListView) main.findViewById(R.id.my_fragment_menu_listview)).performItemClick(null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void guestSeesVisitorAndTheHeaderOpensLogin() {
		MainTabActivity main = meTab();
		assertEquals("游客", text(main.findViewById(R.id.user_name)));
		main.findViewById(R.id.user_info_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void headerAvatarIsPickedCroppedUploadedAndTheNewOneShown() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainTabActivity main = loggedIn();
		// a session cookie stored without attributes is sent as it is
		sp.edit().putString("user_login_sissid", "JSESSIONID=s201").commit();
		main.findViewById(R.id.user_info_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/1");
		// Results are delivered by hand through the shadow: first the picked picture's URI, which
		// must come back as the crop intent's data, then a 150 by 150 bitmap as the crop's data
		// extra.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(picture, crop.getData());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// The uploaded avatar path starts with /upload/head/201_, which carries the user's id, and
		// it is saved in prefs and copied to the current user model.
		await(() -> sp.getString("user_headimage", "").startsWith("/upload/head/201_"));
		assertTrue(log().contains("POST https://api.stockforum.example/api/user/modifyheadimg -> 200"));
		assertEquals(sp.getString("user_headimage", ""), WenguApp.getCurrUserModel().getHeadimg());
		ImageView icon = main.findViewById(R.id.user_icon);
		// The icon shows the cropped bitmap itself, recognised by its 150-pixel width.
		await(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 150);
	}

	@Test
	public void settingsKeepFontAndPushSendPushOnCloseClearCacheAndLogOut() throws Exception {
		MainTabActivity main = loggedIn();
		// Writes a 5000-byte file into the image cache. The expected size is the directory's total
		// in whole KB, so that file alone gives 4 KB.
		File cache = new File(Environment.getExternalStorageDirectory(), CacheUtil.cacheImage);
		cache.mkdirs();
		Files.write(new File(cache, "picture").toPath(), new byte[5000]);
		long kb = Arrays.stream(cache.listFiles()).mapToLong(File::length).sum() / 1024;
		Dialog settings = row(main, 2);
		assertEquals(kb + "KB", text(settings.findViewById(R.id.clear_cache_size)));
		// Toggles the font and push settings, then clears the cache, which reports the freed size
		// in a toast and resets the label to 0KB.
		settings.findViewById(R.id.font_size_img).performClick();
		settings.findViewById(R.id.stock_issues_img).performClick();
		settings.findViewById(R.id.clear_button).performClick();
		assertEquals("为您清除了" + kb + "KB", ShadowToast.getTextOfLatestToast());
		assertEquals("0KB", text(settings.findViewById(R.id.clear_cache_size)));
		assertEquals(0, cache.listFiles().length);
		settings.dismiss();
		// The push setting reaches the server only after the dialog is dismissed, as a setStatus
		// request carrying the device's Android id and user 201.
		await(() -> log().contains("/api/setting/setStatus?androidid=" + DeviceInfo.instance(main).androidID + "&userid=201&ispush=0 -> 200"));
		assertTrue(sp.getBoolean("menu_settings_show_big_font", false));
		assertTrue(sp.getBoolean("special_message_notification_setting", false));

		// Reopening the settings dialog logs out through this layout, which leaves user_id empty
		// rather than removed.
		row(main, 2).findViewById(R.id.update_stock_name_layout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals("游客", text(main.findViewById(R.id.user_name)));
		assertEquals("", sp.getString("user_id", null));
	}

	@Test
	public void recommendedAppsListAndDownloadShowsProgressOnTheButton() {
		row(meTab(), 3);
		// Several dialogs may be showing, so the one holding the recommend list is found by that
		// view.
		ListView list = ShadowDialog.getShownDialogs().stream().map(d -> (ListView) d.findViewById(R.id.recommend_dialog_listview))
				.filter(v -> v != null).findFirst().get();
		int first = list.getHeaderViewsCount();
		await(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
		View view = list.getAdapter().getView(first, null, list);
		assertEquals("记账本", text(view.findViewById(R.id.app_name)));
		TextView button = view.findViewById(R.id.app_download);
		button.performClick();
		assertEquals("下载中", button.getText().toString());
		// the row's view shown again for another app has its own label
		list.getAdapter().getView(first + 1, view, list);
		assertEquals("下载", button.getText().toString());
		// Binding the view back to the downloading app shows that app's state again, and once its
		// file is saved the label reads as downloaded.
		list.getAdapter().getView(first, view, list);
		await(() -> "已下载".equals(button.getText().toString()));
		// The package is saved as 1000.apk in the cache directory, and a request naming
		// recommendation 601 appears in the log.
		assertTrue(new File(IoUtils.getCacheDir(), "1000.apk").length() > 0);
		assertTrue(log().contains("GET http://api.stockqa.example/api/recommend/down?recommendid=601&"));
	}

	@Test
	public void aboutChecksForAnUpdateAndSaysWhenItIsTheLatest() {
		MainTabActivity main = meTab();
		row(main, 4).findViewById(R.id.update_layout).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", text(update.findViewById(R.id.dialog_title)));
		update.findViewById(R.id.dialog_sure).performClick();
		// Confirming the update starts DownloadService, which saves the new package as 1111.apk in
		// the cache directory.
		assertEquals(DownloadService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		await(() -> new File(IoUtils.getCacheDir(), "1111.apk").length() > 0);

		DeviceInfo info = DeviceInfo.instance(main);
		int version = info.appVersionCode;
		// A version code of 12 makes the check find no newer version. The finally block puts the
		// old code back, because otherwise the DeviceInfo returned by instance would stay changed.
		info.appVersionCode = 12;
		try {
			row(main, 4).findViewById(R.id.update_layout).performClick();
			await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			info.appVersionCode = version;
		}
	}

	@Test
	public void aboutOpensAboutAndRiskPagesAndFeedbackIsSent() {
		MainTabActivity main = meTab();
		row(main, 4).findViewById(R.id.about_layout).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		Robolectric.buildActivity(AboutActivity.class, about).setup();
		row(main, 4).findViewById(R.id.risk_tip_layout).performClick();
		Intent risk = shadowOf(main).getNextStartedActivity();
		assertEquals(RiskTipActivity.class.getName(), risk.getComponent().getClassName());
		Robolectric.buildActivity(RiskTipActivity.class, risk).setup();

		row(main, 4).findViewById(R.id.opinion_layout).performClick();
		OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// An empty field gets a prompt toast and the screen stays open.
		opinion.findViewById(R.id.commit_button).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		assertFalse(opinion.isFinishing());
		// blanks only: the server refuses it, the screen stays with the text
		((EditText) opinion.findViewById(R.id.question_content_editview)).setText("   ");
		opinion.findViewById(R.id.commit_button).performClick();
		await(() -> "对不起，提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(opinion.isFinishing());
		((EditText) opinion.findViewById(R.id.question_content_editview)).setText("行情刷新 再快一点");
		opinion.findViewById(R.id.commit_button).performClick();
		await(opinion::isFinishing);
		assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
		// The log shows the sent text after a colon, so the request carried it unchanged,
		// including the inner space.
		assertTrue(log().contains(": 行情刷新 再快一点"));
	}

	@Test
	public void sogouLinkOpensAViewIntent() {
		MainTabActivity main = meTab();
		main.findViewById(R.id.my_360).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://download.zhushou.sogou.com/zhushou/android/3.10.2/SogouMobileTools_zhuzhan_3.10.2.apk"));
	}
}
