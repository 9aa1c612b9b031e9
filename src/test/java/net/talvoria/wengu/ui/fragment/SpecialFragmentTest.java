/*
 * Checks the article feed on tab 3 of the main screen: the first page and its order, the footer
 * loading the last page, opening an article and clearing its new mark, and a pull-down refresh
 * that reloads page 0 with read state from the server.
 */
package net.talvoria.wengu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.TabHost;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.special.SpecialInfoActivity;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.customview.XListView;

public class SpecialFragmentTest extends AppTestBase {

	@Test
	public void feedPagesRefreshesAndMarksWhatWasOpened() {
		ActivityController<MainTabActivity> ctl = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = ctl.get();
		// a reader of its own, so what other tests opened stays out of the read marks
		PrefsUtil.get(main).edit().putBoolean("push_info", true).putString("user_id", "9707").commit();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(3);
		// Runs the tab switch's posted work before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		XListView list = (XListView) main.findViewById(R.id.special_listview);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Header rows come before the articles in the wrapping adapter, so article i sits at
		// position h + i.
		int h = list.getHeaderViewsCount();
		// The first page holds 20 articles.
		await(() -> rows.getWrappedAdapter().getCount() == 20);
		// the pinned early article first, then the newest: 盘中 (type 2), 晚间 (type 3)
		assertEquals(List.of("早盘", "早盘提示：浦发银行领涨，关注量能变化"), texts(rows.getView(h, null, list)).subList(0, 2));
		assertEquals("盘中", texts(rows.getView(h + 1, null, list)).get(0));
		assertEquals("晚间", texts(rows.getView(h + 2, null, list)).get(0));
		// An unread article shows its new mark.
		assertEquals(View.VISIBLE, rows.getView(h, null, list).findViewById(R.id.isnew).getVisibility());

		// the footer loads the next page: 2 more, and no further page
		rows.getView(rows.getCount() - 1, null, list).performClick();
		// The footer clicked above is the last position of the wrapping adapter.
		await(() -> rows.getWrappedAdapter().getCount() == 22);
		// With no further page the footer loses its click listener.
		assertFalse(rows.getView(rows.getCount() - 1, null, list).hasOnClickListeners());

		// open the first article, read it, come back
		rows.getView(h, null, list).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SpecialInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("401", open.getStringExtra("id"));
		// Built from the same intent, so the article screen loads id 401.
		SpecialInfoActivity article = Robolectric.buildActivity(SpecialInfoActivity.class, open).setup().get();
		// Waits until the article's content has been handed to the WebView.
		await(() -> shadowOf((WebView) article.findViewById(R.id.special_content)).getLastLoadDataWithBaseURL() != null);
		// Pausing and resuming the main screen makes the list show the read mark.
		ctl.pause().resume();
		assertEquals(View.GONE, rows.getView(h, null, list).findViewById(R.id.isnew).getVisibility());
		assertFalse(PrefsUtil.get(main).getBoolean("push_info", true));

		// pull down: page 0 again, read state from the server
		long t = 0;
		// A synthetic drag straight down at x 10 from y 10 to y 300, with event times 0, 1 and 2.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, t++, e[0], 10, e[1], 0));
		}
		await(() -> rows.getWrappedAdapter().getCount() == 20);
		// The opened article stays read after the reload, while the next one is still new.
		assertEquals(View.GONE, rows.getView(h, null, list).findViewById(R.id.isnew).getVisibility());
		assertEquals(View.VISIBLE, rows.getView(h + 1, null, list).findViewById(R.id.isnew).getVisibility());
	}
}
