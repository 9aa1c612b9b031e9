/*
 * Checks the screen that shows a user's own questions and comments. A guest question and a comment
 * on question 302 are posted first, so each of the two tabs has a known newest row. The screen is
 * opened as if from a push, turned while both tabs exist, and checked to show both lists without
 * starting anything else. Each tab is then cleared through its confirm dialog. Only after the
 * screen is finished and destroyed may the main tabs start.
 */
package net.talvoria.wengu.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.bean.QuestionBean;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.TabHostUtilTest;
import net.talvoria.wengu.ui.activity.MainTabActivity;

public class MyQuestionActivityTest extends AppTestBase {

	/**
	 * Counts only data rows by subtracting header and footer views from the adapter count; an
	 * empty list with one footer gives 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list in a tab's container, once it has rows; its newest row is checked. */
	private static ListView list(MyQuestionActivity act, int container, String newest) {
		View page = act.findViewById(container);
		// The tab's page builds its list after it is created, so wait for the view before reading
		// it.
		await(() -> page.findViewById(R.id.my_question_listview) != null);
		ListView list = page.findViewById(R.id.my_question_listview);
		await(() -> list.getAdapter() != null && rows(list) > 0);
		// The item at the header count is the first data row, and the test expects it to be the
		// newest entry.
		assertEquals(newest, ((QuestionModel) list.getAdapter().getItem(list.getHeaderViewsCount())).getQuestioncontent());
		return list;
	}

	/** Opens the tab, checks its newest row, clears the tab through the dialog and checks it is empty. */
	private static void showAndClear(MyQuestionActivity act, int tab, int container, String newest) {
		((TabHost) act.findViewById(R.id.tabhost)).setCurrentTab(tab);
		View page = act.findViewById(container);
		ListView list = list(act, container, newest);

		ShadowToast.reset();
		page.findViewById(R.id.clear_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		// The same ListView instance is polled, so this expects the tab to refill its existing
		// adapter rather than replace the list.
		await(() -> ShadowToast.getLatestToast() != null && rows(list) == 0);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsMyQuestionsAndMyCommentsAndClearsEach() throws Exception {
		// A bare activity is enough to act as the context for the posts below.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QuestionBean qb = new QuestionBean();
		qb.setAsktype(3);
		qb.setStockname("问版块");
		qb.setQuestioncontent("半导体板块还能追吗？");
		// TabHostUtilTest.post returns the server's reply code, where 1 means the question was
		// accepted.
		assertEquals(1, TabHostUtilTest.post(host, qb, "CHANGEME", true));
		RequestParams comment = new RequestParams();
		comment.put("questionid", "302");
		comment.put("comment", "学习了");
		// A comment on question 302 gives the comments tab a row, and that row shows the commented
		// question's text.
		DataAccessService.postObject(host, comment, "http://api.stockqa.example/api/comment/savecomment", "utf-8", true, s -> s, false);

		// opened from a push and turned: each tab comes back with its own list, and only leaving opens the main screen
		ActivityController<MyQuestionActivity> opened = Robolectric.buildActivity(MyQuestionActivity.class,
				new Intent(host, MyQuestionActivity.class).putExtra("isfrompush", 1)).setup();
		((TabHost) opened.get().findViewById(R.id.tabhost)).setCurrentTab(1);
		((TabHost) opened.get().findViewById(R.id.tabhost)).setCurrentTab(0);
		// Recreating after visiting tab 1 and then tab 0 checks that both pages come back with
		// their own lists.
		opened.recreate();
		MyQuestionActivity act = opened.get();
		list(act, R.id.fragment_question_layout, "半导体板块还能追吗？");
		list(act, R.id.fragment_review_layout, "招商银行现在可以买入吗？");
		// Being opened from a push must not start the main screen while this screen is still open.
		assertNull(shadowOf(act).getNextStartedActivity());

		showAndClear(act, 0, R.id.fragment_question_layout, "半导体板块还能追吗？");
		showAndClear(act, 1, R.id.fragment_review_layout, "招商银行现在可以买入吗？");
		act.finish();
		// The main screen is expected only after the full pause, stop and destroy sequence has
		// run.
		opened.pause().stop().destroy();
		assertEquals(MainTabActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
