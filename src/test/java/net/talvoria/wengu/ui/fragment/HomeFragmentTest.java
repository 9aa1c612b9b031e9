/*
 * Exercises MainTabActivity's home tab: its adviser grid, the full adviser list with paging, the
 * category tiles, the search entries and the banner close button. home builds the main activity,
 * selects tab 0 and waits for the grid view to exist before any test touches it. Each click is
 * checked through the intent it starts, read from the Robolectric shadow. Some targets are then
 * built from that intent to show they open.
 */
package net.talvoria.wengu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.info.ExpertInfoActivity;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.qshares.consultant.ConsultantInfoActivity;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.activity.SearchStockActivity;

public class HomeFragmentTest extends AppTestBase {

	private static MainTabActivity home() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(0);
		await(() -> main.findViewById(R.id.qshares_gridview) != null);
		return main;
	}

	@Test
	public void recommendedAdvisersFillTheGridAndOpenTheProfile() {
		MainTabActivity main = home();
		GridView grid = (GridView) main.findViewById(R.id.qshares_gridview);
		await(() -> grid.getChildCount() > 0);
		// Counted on the adapter rather than on the children laid out.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("[王建国, 机构：华泰证券]", texts(grid.getChildAt(0)).toString());
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.expert_user_icon);
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		icon.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ExpertInfoActivity.class.getName(), next.getComponent().getClassName());
		// The adviser travels as a Serializable extra under expert, and its id and name match the
		// first grid cell.
		InvestmentAdviserModel expert = (InvestmentAdviserModel) next.getSerializableExtra("expert");
		assertEquals("101", expert.getId());
		assertEquals("王建国", expert.getName());
	}

	@Test
	public void adviserEntryListsAllAdvisersPageByPage() {
		MainTabActivity main = home();
		main.findViewById(R.id.qshares_activity_consultant_layout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ConsultantInfoActivity.class.getName(), next.getComponent().getClassName());
		ConsultantInfoActivity list = Robolectric.buildActivity(ConsultantInfoActivity.class, next).setup().get();
		ListView view = (ListView) list.findViewById(R.id.consultant_listview);
		// Waits for a full first page of 20 advisers, counting item rows only.
		await(() -> view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == 20);
		// pulling up (the list's footer) loads the next page: the one adviser left
		View footer = view.getAdapter().getView(view.getCount() - 1, null, view);
		footer.performClick();
		await(() -> view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == 21);
		// Positions 19 and 20 after the header are the last adviser of the first page and the
		// single extra one, so the new page is appended after the old.
		assertEquals("罗浩然", ((InvestmentAdviserModel) view.getItemAtPosition(view.getHeaderViewsCount() + 19)).getName());
		assertEquals("梁静怡", ((InvestmentAdviserModel) view.getItemAtPosition(view.getHeaderViewsCount() + 20)).getName());
		assertFalse(footer.hasOnClickListeners()); // a short page ends paging
	}

	@Test
	public void categoriesSearchAndBannerClose() {
		MainTabActivity main = home();
		// Each pair is a clickable view and the position it should pass to QuestionTabActivity; a
		// category's layout and its image ask for the same position.
		int[][] tiles = { { R.id.tab_menu_gegu_layout, 1 }, { R.id.qshares_gegu_img, 1 }, { R.id.tab_menu_dapan_layout, 2 },
				{ R.id.qshares_dapan_img, 2 }, { R.id.tab_menu_bankuai_layout, 3 }, { R.id.qshares_bankuai_img, 3 },
				{ R.id.tab_menu_zhengquan_layout, 4 }, { R.id.qshares_zhengquan_img, 4 } };
		Intent next = null;
		for (int[] t : tiles) {
			main.findViewById(t[0]).performClick();
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(QuestionTabActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(t[1], next.getIntExtra("position", 0));
		}
		// Built from the last tile's intent, position 4, and the screen shows tab 3, one lower.
		QuestionTabActivity ask = Robolectric.buildActivity(QuestionTabActivity.class, next).setup().get();
		assertEquals(3, ((TabHost) ask.findViewById(R.id.tabhost)).getCurrentTab());
		// Both the search icon and the search text field open SearchStockActivity.
		for (int id : new int[] { R.id.qshares_activity_search_img, R.id.qshares_activity_search_editview }) {
			main.findViewById(id).performClick();
			assertEquals(SearchStockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.home_brand_close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.qshares_activity_brand_layout).getVisibility());
	}
}
