/*
 * Drives the favourites-and-shares screen from start to finish. Article 405 is first favourited
 * and shared from its own page, so it is the newest entry in both lists. The Me tab's menu then
 * opens MyCollectActivity, which is recreated after both of its tabs have been shown. For each
 * tab, the test checks the top row's texts, checks that tapping the row reopens article 405, and
 * checks that clearing through the confirm dialog empties the list. The await and texts helpers
 * are inherited from AppTestBase.
 */
package net.talvoria.wengu.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.special.SpecialInfoActivity;
import net.talvoria.wengu.ui.activity.MainTabActivity;

public class MyCollectActivityTest extends AppTestBase {

	@Test
	public void favouritesAndSharesListOpenAndClear() {
		// favourite and share article 405 from its page (the newest entry of each list then)
		SpecialInfoActivity a = Robolectric.buildActivity(SpecialInfoActivity.class, new Intent().putExtra("id", "405")).setup().get();
		// The more menu must act on a loaded article, so wait until the WebView has been handed
		// its HTML.
		await(() -> shadowOf((WebView) a.findViewById(R.id.special_content)).getLastLoadDataWithBaseURL() != null);
		for (int item : new int[] { R.id.menu_more_collect_item, R.id.menu_more_share_item }) {
			// Resetting first means the await below can only be satisfied by the toast from this
			// menu item, not by the one left over from the previous pass.
			ShadowToast.reset();
			a.findViewById(R.id.special_info_more_layout).performClick();
			// The more menu is a popup window, so its item is looked up in the content view of the
			// latest popup the application has shown.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
			await(() -> ShadowToast.getLatestToast() != null);
		}

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(4);
		// Idling the main looper lets the selected tab's fragment attach, so its menu list exists
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(R.id.my_fragment_menu_listview);
		// The row view is built by the adapter and clicked at position 1 with id 1; the started
		// intent is then read back instead of running the screen.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), next.getComponent().getClassName());
		// turned after both tabs were open: the screen comes back
		ActivityController<MyCollectActivity> turned = Robolectric.buildActivity(MyCollectActivity.class, next).setup();
		((TabHost) turned.get().findViewById(R.id.tabhost)).setCurrentTab(1);
		((TabHost) turned.get().findViewById(R.id.tabhost)).setCurrentTab(0);
		// recreate rebuilds the activity as a rotation would, after both tabs have created their
		// pages, so the lists must come back working.
		MyCollectActivity c = turned.recreate().get();
		TabHost tabs = (TabHost) c.findViewById(R.id.tabhost);
		for (int t = 0; t < 2; t++) {
			tabs.setCurrentTab(t);
			shadowOf(Looper.getMainLooper()).idle();
			View page = c.findViewById(t == 0 ? R.id.fragment_collect_layout : R.id.fragment_share_layout);
			ListView list = (ListView) page.findViewById(R.id.my_collect_listview);
			HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
			// The list is wrapped in a HeaderViewListAdapter, so the wrapped adapter's count is
			// the number of data rows, excluding headers and footers.
			await(() -> rows.getWrappedAdapter().getCount() > 0);
			// The first data row sits just after the headers, for example at position 1 when there
			// is one header.
			View row = rows.getView(list.getHeaderViewsCount(), null, list);
			assertEquals(List.of("盘中", "盘中点评：中信证券领涨，关注量能变化", "2025-06-20 13:44:00"), texts(row));
			row.performClick();
			Intent open = shadowOf(c).getNextStartedActivity();
			assertEquals(SpecialInfoActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("405", open.getStringExtra("id"));

			// clear: confirm, toast, reloaded empty
			ShadowToast.reset();
			page.findViewById(R.id.clear_all).performClick();
			// Clearing only happens after the confirm dialog's sure button is pressed.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
			// Both conditions are awaited together, because the toast can appear before the list
			// has reloaded empty.
			await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()) && rows.getWrappedAdapter().getCount() == 0);
		}
	}
}
