/*
 * Opens search from the fourth main tab's search icon, which starts SearchStockActivity with
 * isspecial set, so it searches articles rather than stocks, as its hint shows. Typing filters the
 * articles as the text changes. A row click opens SpecialInfoActivity with the article's id. A
 * submitted query with no match clears the list and shows a failure dialog.
 */
package net.talvoria.wengu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.special.SpecialInfoActivity;

public class SearchArticleTest extends AppTestBase {

	@Test
	public void typingListsMatchingArticlesAndARowOpensOne() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(3);
		// Running the main looper lets the tab's fragment finish attaching before its search icon
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.special_fragment_search_img).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isspecial", false));
		SearchStockActivity s = Robolectric.buildActivity(SearchStockActivity.class, next).setup().get();
		EditText edit = (EditText) s.findViewById(R.id.search_edit_view);
		assertEquals("题材概念/市场消息", edit.getHint().toString());
		edit.setText("贵州茅台");
		ListView list = (ListView) s.findViewById(R.id.search_result_listview);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("晚间", "夜间最新：贵州茅台领涨，关注量能变化", "2025-06-21 21:22:00"), texts(list.getAdapter().getView(0, null, list)));
		// The row comes from the adapter, so the second article can be clicked without laying out
		// the list.
		list.getAdapter().getView(1, null, list).performClick();
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(SpecialInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("422", open.getStringExtra("id"));

		// a submitted search with no match empties the list and says so
		edit.setText("无此消息");
		// Clearing earlier dialogs makes the await below wait for a dialog raised by this submit
		// only.
		ShadowDialog.reset();
		s.findViewById(R.id.search_icon_img).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("操作失败，请稍后再试"));
		assertEquals(0, list.getAdapter().getCount());
	}
}
