/*
 * Exercises the Discovery tab of the main screen. The overview's four cards are filled from server
 * data, and their icons and buttons start the expert, question and user screens with the right
 * extras. Each card title, and each of the four grid tabs, swaps the fragment in the content
 * layout for its list. Each list starts with 20 rows, grows with a footer click and shrinks back
 * to 20 on refresh. Expected values that other tests may change are read through the same model
 * calls the app uses.
 */
package net.talvoria.wengu.qshares.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.info.ExpertInfoActivity;
import net.talvoria.wengu.info.IssuesInfoActivity;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.ui.UserPositionsDetailActivity;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.activity.StockInfoActivity;

public class DiscoveryTest extends AppTestBase {

	/**
	 * Tab index 2 of the main tab host holds the Discovery fragment.
	 */
	private static MainTabActivity discovery() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(2);
		return main;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * This is the fragment currently shown in the Discovery content area; card titles and grid
	 * clicks replace it.
	 */
	private static Fragment content(MainTabActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.discovery_fragment_content_layout);
	}

	@Test
	public void overviewFillsTheFourCardsAndTheirTitlesOpenTheLists() {
		MainTabActivity main = discovery();
		await(() -> main.findViewById(R.id.discovery_active_layout) != null);
		// Using the root view means ids from all four cards can be found from one place.
		View v = main.findViewById(R.id.discovery_active_layout).getRootView();
		int[] cards = { R.id.discovery_allask_layout, R.id.discovery_top_layout, R.id.discovery_famous_layout, R.id.discovery_active_layout };
		// Each card becomes visible only once its data has arrived, so wait until all four are
		// visible.
		await(() -> {
			for (int id : cards) if (v.findViewById(id).getVisibility() != View.VISIBLE) return false;
			return true;
		});
		// The newest question is read through the app's own model, so the check holds even after
		// other tests have added questions.
		QuestionModel newest = (QuestionModel) QuestionObjModle.allQuestionList(0, main).getqModel().get(0); // others' tests may add questions
		// The title is the bracketed stock code and name followed by the content; for example,
		// code 600036 with name 招商银行 and content q gives [600036招商银行]q.
		assertEquals("[" + newest.getStockcode() + newest.getStockname() + "]" + newest.getQuestioncontent(), text(v, R.id.discovery_allask_content_title));
		assertEquals(newest.getQeustiontime(), text(v, R.id.discovery_allask_content_timestamp_text));
		assertEquals("[立讯精密, 五粮液, 工商银行]", texts(v.findViewById(R.id.discovery_top_layout)).toString());
		assertEquals("王建国", text(v, R.id.discovery_famous_user_name));
		// the count as the app reads it (others' tests may have this adviser answer more)
		assertEquals(String.valueOf((int) InvestmentAdviserModel.findById("101", main).getAnswernum()), text(v, R.id.discovery_famous_reply_num));
		assertEquals("139*4854", text(v, R.id.discovery_active_user_name));
		assertEquals("3", text(v, R.id.discovery_active_questions_num));
		// The expert card's icon opens ExpertInfoActivity with adviser 101 as a serialized extra,
		// and its ask button opens QuestionTabActivity with pid 101.
		v.findViewById(R.id.discovery_famous_user_icon).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ExpertInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", ((InvestmentAdviserModel) next.getSerializableExtra("expert")).getId());
		v.findViewById(R.id.expert_userinfo_ask).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("pid"));
		// The active user's icon and button must both open the same detail screen for user 201.
		for (int id : new int[] { R.id.discovery_active_user_icon, R.id.discovery_active_userinfo_button }) {
			v.findViewById(id).performClick();
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(UserPositionsDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("201", ((InvestmentAdviserModel) next.getSerializableExtra("user")).getId());
		}
		// each card's title switches the Discovery tab to its list
		View[] titles = { v.findViewById(R.id.discovery_allask_layout), v.findViewById(R.id.discovery_top_layout),
				v.findViewById(R.id.discovery_famous_title_layout), v.findViewById(R.id.discovery_active_title_layout) };
		Class<?>[] lists = { AllAskFragment.class, TopFragment.class, FamousFragment.class, ActiveFragment.class };
		for (int i = 0; i < 4; i++) {
			titles[i].performClick();
			Class<?> want = lists[i];
			// want is a fresh local for each pass so that the lambda waits for this title's
			// fragment class.
			await(() -> want.isInstance(content(main)));
		}
	}

	private static int rows(ListView l) {
		// Returns -1 while the list or its adapter is missing, so waits for 20 or for a total keep
		// polling instead of failing with a null.
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Opens list i from the Discovery tabs; pulls up for the next page (total rows, or more than 20 if 0), then refreshes back to the first 20. */
	private static ListView open(MainTabActivity main, int i, int listId, int total) {
		GridView tabs = (GridView) main.findViewById(R.id.discovery_fragment_gridview);
		// Clicking grid child i switches the content area to list i, in the same order as the card
		// titles.
		tabs.performItemClick(tabs.getChildAt(i), i, i);
		// The first page of every list holds exactly 20 data rows.
		await(() -> rows((ListView) main.findViewById(listId)) == 20);
		ListView l = (ListView) main.findViewById(listId);
		// The view at the last adapter position comes after the data rows, and clicking it asks
		// for the next page.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		// A total of 0 means the size can grow through other tests, so only growth past 20 is
		// required; the top list with total 22 must end at 20 + 2 rows.
		await(() -> total == 0 ? rows(l) > 20 : rows(l) == total);
		// The refresh arrow lives in the current fragment's view and reloads the first page,
		// bringing the count back to 20.
		content(main).getView().findViewById(R.id.jiantou_ref).performClick();
		await(() -> rows(l) == 20);
		return l;
	}

	/** The first item row, as the list's adapter makes it. */
	private static View first(ListView l) {
		// The row is built by the adapter instead of taken from laid-out children, so it exists
		// even if the list has not been drawn.
		return l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
	}

	@Test
	public void theFourListsRefreshPageAndOpenTheirItems() {
		MainTabActivity main = discovery();
		// performItemClick in open uses getChildAt, so the grid must already have its four
		// children.
		await(() -> main.findViewById(R.id.discovery_fragment_gridview) != null && ((GridView) main.findViewById(R.id.discovery_fragment_gridview)).getChildCount() == 4);
		ListView l = open(main, 0, R.id.allask_listview, 0);
		first(l).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IssuesInfoActivity.class.getName(), next.getComponent().getClassName());
		// The started screen receives the whole question as a serialized extra, so the ids of the
		// row's item and the extra are compared.
		assertEquals(((QuestionModel) l.getItemAtPosition(l.getHeaderViewsCount())).getId(), ((QuestionModel) next.getSerializableExtra("question")).getId());

		l = open(main, 1, R.id.top_listview, 22);
		assertEquals("[立讯精密, 002475, 6.85%]", texts(first(l)).toString());
		first(l).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(StockInfoActivity.class.getName(), next.getComponent().getClassName());
		// Stock code 002475 is handed over with an sz prefix.
		assertEquals("sz002475", next.getStringExtra("stockCode"));

		l = open(main, 2, R.id.famous_listview, 21);
		assertEquals("[王建国, 示例投顾]", texts(first(l)).subList(0, 2).toString());
		first(l).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(ExpertInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", ((InvestmentAdviserModel) next.getSerializableExtra("expert")).getId());

		l = open(main, 3, R.id.active_listview, 0);
		assertEquals("[139*4854, 活跃用户, 提问：, 3, 查看]", texts(first(l)).toString());
		// In an active-user row, it is the question text that opens the user's detail screen.
		first(l).findViewById(R.id.active_question_textview).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserPositionsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("201", ((InvestmentAdviserModel) next.getSerializableExtra("user")).getId());
	}
}
