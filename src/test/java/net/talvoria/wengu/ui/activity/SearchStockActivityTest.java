/*
 * Drives SearchStockActivity as a fresh signed-in user in each test. open stores a login name and
 * id in prefs and clears the current user model, so no user from another test is reused. row waits
 * for exactly one result row with the given texts. Watch-list changes are confirmed by reading
 * that user's list from the server over HTTP.
 */
package net.talvoria.wengu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class SearchStockActivityTest extends AppTestBase {

	private SearchStockActivity s;
	private ActivityController<SearchStockActivity> c;

	private SearchStockActivity open(String user) {
		// The login name is 1390000 followed by the id, so id 9104 gives 13900009104.
		PrefsUtil.get(RuntimeEnvironment.getApplication()).edit().putString("user_login_name", "1390000" + user).putString("user_id", user).commit();
		WenguApp.setcurrUserModel(null);
		s = (c = Robolectric.buildActivity(SearchStockActivity.class).setup()).get();
		return s;
	}

	private View row(String... shown) {
		ListView list = (ListView) s.findViewById(R.id.search_result_listview);
		// Matches only when the first visible child is the sole row, so a list still showing older
		// results keeps the wait going.
		await(() -> list.getChildCount() == 1 && texts(list.getChildAt(0)).equals(Arrays.asList(shown)));
		return list.getChildAt(0);
	}

	private static String watchList(String user) throws Exception {
		// Reads the first page of up to ten entries, which is enough for the single stock these
		// tests add.
		try (InputStream in = new URL("http://api.sample-service.example/api/my/mystocklist?userid=" + user + "&pagenum=0&pagesize=10").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void findsStocksByCodeOnTheKeypadAndByName() {
		open("9104");
		// Advancing the clock 600 ms lets the keypad popup appear before it is fetched as the
		// latest popup window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Keys are found by their tags: the 600 key and three digit keys build 600036, and the
		// confirm key submits it.
		for (String key : new String[] { "600", "0", "3", "6", "确定" }) {
			keypad.findViewWithTag(key).performClick();
		}
		row("sh600036", "招商银行");
		EditText text = (EditText) s.findViewById(R.id.search_edit_view);
		text.setText("茅台");
		row("sh600519", "贵州茅台");
		text.setText("");
		s.findViewById(R.id.search_icon_img).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入搜索内容"));
	}

	@Test
	public void aResultIsAddedAndRemovedAndOpensTheQuotePage() throws Exception {
		open("9105");
		((EditText) s.findViewById(R.id.search_edit_view)).setText("600036");
		row("sh600036", "招商银行").findViewById(R.id.search_result_add_button).performClick();
		await(() -> ShadowToast.showedToast("添加成功"));
		assertTrue(watchList("9105").contains("\"stockcode\":\"sh600036\",\"stockname\":\"招商银行\""));
		// Once the stock is added, the row shows a third text from
		// search_result_item_add_stock_text, and its button now removes the stock.
		View added = row("sh600036", "招商银行", s.getString(R.string.search_result_item_add_stock_text));
		added.findViewById(R.id.search_result_add_button).performClick();
		await(() -> ShadowToast.showedToast("已删除"));
		assertFalse(watchList("9105").contains("sh600036"));

		row("sh600036", "招商银行").performClick();
		Intent quote = shadowOf(s).getNextStartedActivity();
		assertEquals(StockInfoActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals("sh600036", quote.getStringExtra("stockCode"));

		// left while the quote of the stock to add loads: nothing is added
		Deque<Runnable> tasks = new ArrayDeque<Runnable>();
		// AsyncTasks are queued here instead of run, so the add's quote load cannot finish before
		// the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		row("sh600036", "招商银行").findViewById(R.id.search_result_add_button).performClick();
		s.finish();
		c.pause().stop().destroy();
		// Each held task runs and the main looper then idles to deliver its result, and the check
		// after the loop shows the add was dropped once the activity was gone.
		while (!tasks.isEmpty()) {
			tasks.poll().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(watchList("9105").contains("sh600036"));
	}
}
