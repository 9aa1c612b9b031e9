/*
 * Exercises the adviser profile screen. The test opens it from the main screen's adviser grid,
 * then checks the adviser's details and answer count, the question list on each category tab, and
 * the question and ask screens it starts. The second test holds AsyncTask work in a queue, so a
 * refresh and a load-more can run in a chosen order before the list is checked.
 */
package net.talvoria.wengu.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.tools.util.TabHostUtilTest;
import net.talvoria.wengu.ui.activity.MainTabActivity;

public class ExpertInfoActivityTest extends AppTestBase {

	@Test
	public void profileShowsTheAdviserAndTheirQuestionsByCategory() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(0);
		// The grid fills asynchronously, so the wait needs both the view to exist and at least one
		// cell in it.
		await(() -> main.findViewById(R.id.qshares_gridview) != null && ((GridView) main.findViewById(R.id.qshares_gridview)).getChildCount() > 0);
		((GridView) main.findViewById(R.id.qshares_gridview)).getChildAt(0).findViewById(R.id.expert_user_icon).performClick();
		// Tapping the first cell's icon starts the profile; that intent is taken from the main
		// activity and used to build the profile directly.
		ExpertInfoActivity expert = Robolectric.buildActivity(ExpertInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("王建国", text(expert, R.id.expert_user_name));
		assertEquals("投资顾问", text(expert, R.id.expert_user_level));
		assertEquals("编号：S0553464097", text(expert, R.id.expert_user_number));
		assertEquals("华泰证券投资顾问，从业5年，擅长价值投资与行业比较。", text(expert, R.id.expert_user_info_textview));
		// 97 + 2 answered (and any others' tests added), +5000 as the app counts
		assertEquals(String.valueOf((int) InvestmentAdviserModel.findById("101", expert).getAnswernum()), text(expert, R.id.expert_user_reply_num));
		// the first tab (大盘) is open; this adviser has 个股 questions only
		TabHost tabs = (TabHost) expert.findViewById(R.id.tabhost);
		// Tab index 1 holds fragment_gegu_layout, whose list is filled asynchronously once the tab
		// opens.
		tabs.setCurrentTab(1);
		// The adapter count includes any footer rows, so it must exceed three before the rows are
		// read.
		await(() -> list(expert, R.id.fragment_gegu_layout) != null && list(expert, R.id.fragment_gegu_layout).getAdapter().getCount() > 3);
		ListView gegu = list(expert, R.id.fragment_gegu_layout);
		// the oldest of them is last (others' tests may ask this adviser more)
		int last = gegu.getAdapter().getCount() - gegu.getFooterViewsCount() - 1;
		View row = gegu.getAdapter().getView(last, null, gegu);
		// texts renders the row's texts as nested lists; the expected string pins the stock
		// prefix, the masked asker and the time.
		assertEquals("[[600000 浦发银行] 浦发银行后市怎么操作？, 股友：139*4854, 2025-06-01 09:00:00]", texts(row).toString());
		row.performClick();
		Intent next = shadowOf(expert).getNextStartedActivity();
		assertEquals(IssuesInfoActivity.class.getName(), next.getComponent().getClassName());
		// The question travels to the detail screen as a serializable extra; here its id is 301.
		assertEquals("301", ((QuestionModel) next.getSerializableExtra("question")).getId());
		expert.findViewById(R.id.expert_userinfo_ask).performClick();
		next = shadowOf(expert).getNextStartedActivity();
		assertEquals(QuestionTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("pid"));
		assertEquals("王建国", next.getStringExtra("pname"));
	}

	@Test
	public void aRefreshWhileMoreQuestionsLoadLeavesTheFirstPageAlone() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// This runs before the profile opens, so whatever it stores for adviser 120 is already
		// there when the list loads.
		TabHostUtilTest.ask(host, 21, 3, "", "120");
		// The profile is built from an intent that carries the adviser model directly, not through
		// the grid.
		ExpertInfoActivity expert = Robolectric.buildActivity(ExpertInfoActivity.class, new Intent().putExtra("expert", InvestmentAdviserModel.findById("120", host))).setup().get();
		((TabHost) expert.findViewById(R.id.tabhost)).setCurrentTab(2);
		await(() -> list(expert, R.id.fragment_bankuai_layout) != null && rows(list(expert, R.id.fragment_bankuai_layout)) == 20);
		ListView l = list(expert, R.id.fragment_bankuai_layout);
		Deque<Runnable> tasks = new ArrayDeque<Runnable>();
		// From here on every AsyncTask goes into the deque instead of running, so the test decides
		// the order.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Tapping the last adapter row queues the next-page task first; the refresh arrow then
		// queues the first-page reload behind it.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		expert.findViewById(R.id.fragment_bankuai_layout).findViewById(R.id.jiantou_ref).performClick();
		// The load-more task is held back while the refresh runs and its result is delivered on
		// the main looper. The older load-more then completes, and the list must still show just
		// the 20 refreshed rows.
		Runnable more = tasks.poll();
		tasks.poll().run();
		shadowOf(Looper.getMainLooper()).idle();
		more.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, rows(l));
	}

	private static int rows(ListView l) {
		// Returns -1 before an adapter is set, so a wait for 20 rows cannot pass too early; header
		// and footer rows are left out of the count.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String text(ExpertInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(ExpertInfoActivity a, int tab) {
		// Each tab's layout has its own expert_question_listview, so the lookup is scoped to that
		// tab's container.
		return (ListView) a.findViewById(tab).findViewById(R.id.expert_question_listview);
	}
}
