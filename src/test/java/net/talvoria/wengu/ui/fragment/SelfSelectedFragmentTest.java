/*
 * Drives the watch-list tab of the main screen under Robolectric against the stock service over
 * HTTP, checking quotes, the profit total, holding edits, deletes and the row swipe actions. Each
 * test first stores stocks for its own user id through api and hold, so server lists never mix
 * between tests. open then logs that user in through the prefs, shows the tab and keeps the
 * activity in a, and rows waits for the expected row count. rows, total and edit all read a, so
 * they only work after open.
 */
package net.talvoria.wengu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.activity.StockInfoActivity;

public class SelfSelectedFragmentTest extends AppTestBase {

	/** The stand-in's API, called as the app calls it (to set up or read back a user's watch list). */
	static String api(String path) throws Exception {
		// Reads the whole response body as UTF-8 and closes the stream through try-with-resources;
		// an unreachable host or an HTTP error status ends in an exception that fails the test.
		try (InputStream in = new URL("http://api.sample-service.example" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Adds a stock to a user's watch list on the server, with no holding yet. Only the name is
	 * URL-encoded, so user and code must already be URL-safe, like "9101" and "sh600000".
	 */
	static void hold(String user, String code, String name) throws Exception {
		api("/api/my/savemystock?userid=" + user + "&stockcode=" + code + "&stockname=" + URLEncoder.encode(name, "UTF-8"));
	}

	private MainTabActivity a;

	private ListView open(String user, int rows) {
		a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The login name is "1390000" followed by the id, e.g. "13900009101" for user "9101".
		PrefsUtil.get(a).edit().putString("user_login_name", "1390000" + user).putString("user_id", user).commit();
		// Resets the static current user model after the prefs change, so a user left current by
		// an earlier test does not stay current.
		WenguApp.setcurrUserModel(null);
		((TabHost) a.findViewById(R.id.main_tabhost)).setCurrentTab(1);
		return rows(rows);
	}

	private ListView rows(int rows) {
		// A one-element array lets the lambda hand the found list back out.
		ListView[] l = new ListView[1];
		// Both the adapter count and the laid-out child count must match, because callers reach
		// rows through getChildAt, which only returns views already laid out.
		await(() -> (l[0] = (ListView) a.findViewById(R.id.optional_fragment_listview)) != null && l[0].getAdapter().getCount() == rows
				&& l[0].getChildCount() == rows);
		return l[0];
	}

	private String total() {
		return ((TextView) a.findViewById(R.id.optional_fragment_profit_text)).getText().toString();
	}

	/**
	 * Opens the edit dialog of one visible row, puts num into the first field (shares held) and
	 * price into the second (cost price), confirms, and runs what the confirm posted to the main
	 * looper.
	 */
	private AlertDialog edit(ListView list, int row, String num, String price) {
		list.getChildAt(row).findViewById(R.id.item_right_edit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout fields = (LinearLayout) shadowOf(d).getView();
		((EditText) fields.getChildAt(0)).setText(num);
		((EditText) fields.getChildAt(1)).setText(price);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void watchListShowsQuotesAndTotalAndTheArrowReloads() throws Exception {
		hold("9101", "sh600000", "浦发银行");
		ListView list = open("9101", 1);
		// The first four texts of a row are name, code, price and change.
		assertEquals(Arrays.asList("浦发银行", "sh600000", "7.94", "1.15%"), texts(list.getChildAt(0)).subList(0, 4));
		// No holding has been entered yet, so the total starts at zero.
		assertEquals("总盈亏：￥0.0", total());
		// Added on the server only, so the second row appears just after the arrow reload.
		hold("9101", "sh600887", "伊利股份");
		a.findViewById(R.id.jiantou_ref).performClick();
		list = rows(2);
		assertEquals(Arrays.asList("伊利股份", "sh600887", "27.55", "-4.67%"), texts(list.getChildAt(1)).subList(0, 4));
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent quote = shadowOf(a).getNextStartedActivity();
		assertEquals(StockInfoActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals("sh600887", quote.getStringExtra("stockCode"));

		// a second tap on the arrow while prices load still asks for page 0
		Deque<Runnable> tasks = new ArrayDeque<Runnable>();
		// AsyncTasks now queue in tasks instead of running. The first reload's first task runs,
		// the arrow is tapped again while the rest is pending, then the queue is drained one task
		// at a time, idling the main looper after each.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		a.findViewById(R.id.jiantou_ref).performClick();
		tasks.poll().run();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.jiantou_ref).performClick();
		while (!tasks.isEmpty()) {
			tasks.poll().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Still two rows after both reloads.
		rows(2);
	}

	@Test
	public void editSavesTheHoldingAndTheTotalSwitchesBetweenTodayAndSincePurchase() throws Exception {
		hold("9102", "sh600000", "浦发银行");
		ListView list = open("9102", 1);
		edit(list, 0, "100", "7.00");
		await(() -> ShadowToast.showedToast("添加成功") && ShadowToast.showedToast("提交成功"));
		// Since purchase: (7.94 - 7.00) * 100 = 94.0.
		assertEquals("总盈亏：￥94.0", total());
		String saved = api("/api/my/mystocklist?userid=9102&pagenum=0&pagesize=10");
		// The server now holds the total as the string "94.0", 100 shares and cost 7.0.
		assertTrue(saved, saved.contains("\"accountmoney\":\"94.0\"") && saved.contains("\"hasstake\":100,") && saved.contains("\"stakeprice\":7.0,"));
		// today: (7.94 - 7.85) * 100; since purchase: (7.94 - 7.00) * 100
		a.findViewById(R.id.optional_fragment_layout).performClick();
		// The tap above switched to today's view, 9.0; each tap toggles.
		assertEquals("总盈亏：￥9.0", total());
		a.findViewById(R.id.optional_fragment_layout).performClick();
		assertEquals("总盈亏：￥94.0", total());
		assertTrue(texts(list.getChildAt(0)).toString(), texts(list.getChildAt(0)).get(4).endsWith("￥94.0"));

		// An empty share count is refused.
		edit(list, 0, "", "7.50");
		// The refusal appears as a dialog, not a toast.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("持股数量和成本价不能为空"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After delayed work has had 300 ms to run, the server's list is unchanged, so nothing was
		// uploaded.
		assertEquals(saved, api("/api/my/mystocklist?userid=9102&pagenum=0&pagesize=10"));
	}

	@Test
	public void aRefusedEditLeavesTheRowUneditedAndADeleteInTodaysViewKeepsTheTotalSincePurchase() throws Exception {
		hold("9111", "sh600000", "浦发银行");
		hold("9111", "sh600036", "招商银行");
		hold("9111", "sh600887", "伊利股份");
		// Rows follow hold order: 浦发银行 at 0, 招商银行 at 1, 伊利股份 at 2.
		ListView list = open("9111", 3);
		edit(list, 0, "100", "7.00");
		await(() -> ShadowToast.showedToast("提交成功"));
		// 招商银行 was dropped elsewhere: the server refuses its holding, and today's view still adds up
		Matcher id = Pattern.compile("\"id\":\"([^\"]+)\",\"stakeprice\":[^,]*,\"stockcode\":\"sh600036\"").matcher(api("/api/my/mystocklist?userid=9111"));
		assertTrue(id.find());
		// Deleted on the server only, so the app still shows the row.
		api("/api/my/deletemystock?userid=9111&id=" + id.group(1));
		edit(list, 1, "100", "30.00");
		await(() -> ShadowToast.showedToast("对不起，添加失败"));
		a.findViewById(R.id.optional_fragment_layout).performClick();
		// Only 浦发银行 holds shares: (7.94 - 7.85) * 100 = 9.0; the refused edit adds nothing.
		assertEquals("总盈亏：￥9.0", total());
		// deleting 伊利股份 in today's view shows and uploads the total since purchase
		ShadowToast.reset();
		list.getChildAt(2).findViewById(R.id.item_right_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await(() -> ShadowToast.showedToast("已删除") && ShadowToast.showedToast("提交成功"));
		assertEquals("总盈亏：￥94.0", total());
		assertTrue(api("/api/my/mystocklist?userid=9111").contains("\"accountmoney\":\"94.0\""));
	}

	@Test
	public void swipeActionsAskAboutAndDeleteAStock() throws Exception {
		hold("9103", "sh600000", "浦发银行");
		hold("9103", "sh600036", "招商银行");
		ListView list = open("9103", 2);
		list.getChildAt(1).findViewById(R.id.item_right_ask).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(QuestionTabActivity.class.getName(), ask.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so a missing extra would fail this check.
		assertEquals(1, ask.getIntExtra("position", 0));
		assertEquals("sh600036", ask.getStringExtra("scode"));

		// Deleting the first row leaves 招商银行 as the only row, on screen and on the server.
		list.getChildAt(0).findViewById(R.id.item_right_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		await(() -> ShadowToast.showedToast("已删除") && ShadowToast.showedToast("提交成功"));
		list = rows(1);
		assertEquals("sh600036", texts(list.getChildAt(0)).get(1));
		String left = api("/api/my/mystocklist?userid=9103&pagenum=0&pagesize=10");
		assertFalse(left, left.contains("sh600000"));
		assertTrue(left, left.contains("sh600036"));
	}
}
