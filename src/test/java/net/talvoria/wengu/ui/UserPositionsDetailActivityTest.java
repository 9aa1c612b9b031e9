/*
 * Goes from the discovery tab's active-user button into UserPositionsDetailActivity and checks its
 * header and four tabs against served data. Each tab's fragment is looked up by the tag
 * FragmentPagerAdapter gives its pages. Each list is counted without header and footer rows, so
 * the waits can compare exact item counts. Rows are built straight from the adapter and clicked,
 * and the activity each click starts is read from the Robolectric shadow. Finally the activity is
 * recreated to show that every tab reloads for the same user.
 */
package net.talvoria.wengu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.info.IssuesInfoActivity;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.special.SpecialInfoActivity;
import net.talvoria.wengu.ui.activity.MainTabActivity;

public class UserPositionsDetailActivityTest extends AppTestBase {

	/**
	 * Returns null until that page's fragment exists and has a view, so a caller inside await just
	 * keeps polling.
	 */
	private static ListView list(UserPositionsDetailActivity a, int tab, int id) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(id);
	}

	private static int rows(ListView l) {
		// Gives -1 while the list or its adapter is missing, which no await target matches. For
		// example, 5 adapter items with one header and no footer count as 4.
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void activeUserProfileShowsHoldingsQuestionsFavouritesAndShares() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(2);
		await(() -> main.findViewById(R.id.discovery_active_layout) != null && main.findViewById(R.id.discovery_active_layout).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.discovery_active_userinfo_button).performClick();
		// The detail screen is built from the intent the click started, so it opens on the user
		// that was clicked.
		ActivityController<UserPositionsDetailActivity> c = Robolectric.buildActivity(UserPositionsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		UserPositionsDetailActivity user = c.get();
		assertEquals("139*4854", ((TextView) user.findViewById(R.id.expert_user_name)).getText().toString());
		assertEquals("3", ((TextView) user.findViewById(R.id.expert_user_reply_num)).getText().toString());
		ImageView icon = (ImageView) user.findViewById(R.id.expert_user_icon_img);
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) user.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("[TA的持股, TA的提问, TA的收藏, TA的分享]", texts(tabs).toString());
		await(() -> rows(list(user, 0, R.id.user_positions_listview)) == 4);
		assertEquals("[浦发银行, sh600000, 7.94, 1.15%]", texts(first(list(user, 0, R.id.user_positions_listview))).subList(0, 4).toString());

		tabs.getChildAt(1).performClick();
		await(() -> rows(list(user, 1, R.id.allask_listview)) == 3);
		ListView l = list(user, 1, R.id.allask_listview);
		assertEquals("[002415 海康威视] 海康威视短线压力位在哪里？", texts(first(l)).get(0));
		first(l).performClick();
		assertEquals("317", ((QuestionModel) shadowOf(user).getNextStartedActivity().getSerializableExtra("question")).getId());
		// Item clicks count positions from the start of the adapter, so adding the header count
		// selects the second question row.
		l.performItemClick(null, l.getHeaderViewsCount() + 1, 0);
		Intent next = shadowOf(user).getNextStartedActivity();
		assertEquals(IssuesInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("309", ((QuestionModel) next.getSerializableExtra("question")).getId());
		Robolectric.buildActivity(IssuesInfoActivity.class, next).setup(); // the question screen opens on it

		tabs.getChildAt(2).performClick();
		await(() -> rows(list(user, 2, R.id.user_positions_listview)) == 20);
		l = list(user, 2, R.id.user_positions_listview);
		// The last adapter position is the footer, and clicking it loads the next page, taking the
		// favourites from 20 rows to 21.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		// The list is copied into a variable that is never reassigned, because the lambda below
		// cannot capture l, which changes.
		ListView favourites = l;
		await(() -> rows(favourites) == 21);
		first(l).performClick();
		next = shadowOf(user).getNextStartedActivity();
		assertEquals(SpecialInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("421", next.getStringExtra("id"));

		tabs.getChildAt(3).performClick();
		await(() -> rows(list(user, 3, R.id.user_positions_listview)) == 3);
		first(list(user, 3, R.id.user_positions_listview)).performClick();
		assertEquals("403", shadowOf(user).getNextStartedActivity().getStringExtra("id"));

		// turned: the four tabs come back, each for the same user
		UserPositionsDetailActivity turned = c.recreate().get();
		// Waits first on the pages around the last tab shown, then selects the first tab so its
		// page and its neighbour are awaited too.
		await(() -> rows(list(turned, 3, R.id.user_positions_listview)) == 3 && rows(list(turned, 2, R.id.user_positions_listview)) == 20);
		ViewGroup again = (ViewGroup) ((ViewGroup) turned.findViewById(R.id.indicator)).getChildAt(0);
		again.getChildAt(0).performClick();
		await(() -> rows(list(turned, 0, R.id.user_positions_listview)) == 4 && rows(list(turned, 1, R.id.allask_listview)) == 3);
	}

	/** The first item row, as the list's adapter makes it. */
	private static View first(ListView l) {
		return l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
	}
}
