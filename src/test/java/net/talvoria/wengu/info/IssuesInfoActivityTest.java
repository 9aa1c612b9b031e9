/*
 * Tests the question detail screen. It is opened by tapping a question row in a stock's question
 * list, and shows the question, the adviser's answer and a paged comment list. From it the user
 * can comment, vote, jump to the stock or ask the adviser. open must run first because it sets
 * act, which every helper reads. click and awaitLoaded wait on toasts and progress bars because
 * the screen's requests finish asynchronously.
 */
package net.talvoria.wengu.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.model.CommentModel;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.ui.activity.StockInfoActivity;
import net.talvoria.wengu.ui.adapter.AllaskAdapter;
import net.talvoria.wengu.ui.customview.CListView;

public class IssuesInfoActivityTest extends AppTestBase {
	/**
	 * Set by open and null until then.
	 */
	private IssuesInfoActivity act;

	/** The stock's questions as a list shows them; a tap on the question's row opens it. */
	private QuestionModel open(String stock, String id) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Fetches page 0 of the stock's questions and shows them through the app's own adapter, so
		// the tap goes through the row's real handler.
		List<QuestionModel> found = QuestionObjModle.stockQuestionList(stock, 0, host).getqModel();
		AllaskAdapter rows = new AllaskAdapter(host);
		rows.addAll(found);
		for (int i = 0; i < found.size(); i++) {
			if (found.get(i).getId().equals(id)) {
				// Only the row whose id matches is clicked; if none matches, nothing is started
				// and the next started intent is null.
				rows.getView(i, null, new ListView(host)).performClick();
			}
		}
		act = Robolectric.buildActivity(IssuesInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		awaitLoaded();
		// The returned model is the one the row put in the intent; tests compare the screen's
		// counts against it.
		return (QuestionModel) act.getIntent().getSerializableExtra("question");
	}

	private void awaitLoaded() {
		// The screen counts as loaded only when both the answer area's progress bar and the
		// comment list's progress bar are hidden.
		await(() -> !act.findViewById(R.id.all_question_state_layout_pressbar).isShown() && !act.findViewById(R.id.all_question_pressbar).isShown());
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private ListAdapter comments() {
		return ((ListView) act.findViewById(R.id.all_question_listview)).getAdapter();
	}

	private String click(int id) {
		// The reset keeps an earlier toast from satisfying the wait, so the method returns the
		// first toast shown after this click.
		ShadowToast.reset();
		act.findViewById(id).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsTheQuestionItsAnswerAndItsCommentsPageByPage() {
		open("600000", "323");
		assertEquals("[600000 浦发银行]浦发银行短线压力位在哪里？", text(R.id.all_question_info_title));
		assertEquals("股友：131*3659", text(R.id.all_question_info_user_reply));
		assertEquals("量能不足，反弹空间有限，建议等待放量确认。", text(R.id.all_question_state_title));
		assertEquals("专家：李晓明", text(R.id.all_question_state_expert));
		assertTrue(act.findViewById(R.id.zan_layout).isShown());
		CListView list = act.findViewById(R.id.all_question_listview);
		// The first page holds 20 comments, with headers and footers excluded; the newest,
		// "涨了再来23", is the first item after the headers.
		assertEquals(20, comments().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("涨了再来23", ((CommentModel) comments().getItem(list.getHeaderViewsCount())).getComment());

		// The last adapter row is the load-more row; the second page adds 3 comments, giving 23.
		comments().getView(comments().getCount() - 1, null, list).performClick();
		awaitLoaded();
		assertEquals(23, comments().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// after the refresh arrow, load-more goes on with page 1
		act.findViewById(R.id.jiantou_ref).performClick();
		awaitLoaded();
		// A second load-more after the refresh must again give 23, neither repeating nor skipping
		// the second page.
		comments().getView(comments().getCount() - 1, null, list).performClick();
		awaitLoaded();
		assertEquals(23, comments().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void aCommentIsSavedAndTheListReloadsWithIt() {
		open("000001", "313");
		act.findViewById(R.id.all_question_content_edittext).performClick();
		assertTrue(act.findViewById(R.id.all_question_content_focus_layout).isShown());
		// Sending with an empty box is refused with a toast.
		assertEquals("对不起，内容不能为空", click(R.id.all_question_content_focus_send));

		act.findViewById(R.id.all_question_content_edittext).performClick();
		((EditText) act.findViewById(R.id.all_question_content_focus_edittext)).setText(" 顶一下 ");
		assertEquals("提交成功", click(R.id.all_question_content_focus_send));
		awaitLoaded();
		CListView list = act.findViewById(R.id.all_question_listview);
		assertEquals("顶一下", ((CommentModel) comments().getItem(list.getHeaderViewsCount())).getComment());
		// The input box is emptied after a successful send.
		assertEquals("", text(R.id.all_question_content_edittext));
	}

	@Test
	public void aVoteCountsOnceAndTheServerKeepsIt() {
		QuestionModel q = open("002415", "317");
		assertEquals(q.getPraisenum() + "", text(R.id.discovery_famous_thumbup_num));
		// The first vote raises the shown praise count by one.
		assertEquals("提交成功", click(R.id.discovery_famous_thumbup_img));
		assertEquals(q.getPraisenum() + 1 + "", text(R.id.discovery_famous_thumbup_num));
		// A second vote on the same question, even with the other button, is refused and leaves
		// the bad count unchanged.
		assertEquals("对不起，每个问题只能点赞一次", click(R.id.discovery_famous_thumbup_img2));
		assertEquals(q.getBadnum() + "", text(R.id.discovery_famous_thumbup_num2));
		// A fresh fetch shows the server kept the vote; this takes question 317 to be the first
		// item for 002415.
		QuestionModel again = QuestionObjModle.stockQuestionList("002415", 0, act).getqModel().get(0);
		assertEquals(q.getPraisenum() + 1, again.getPraisenum());
	}

	@Test
	public void opensTheQuestionsStockAndAsksItsAdviser() {
		open("300750", "318");
		View stockRow = act.findViewById(R.id.all_question_layout);
		assertTrue(stockRow.isShown());
		stockRow.performClick();
		Intent stock = shadowOf(act).getNextStartedActivity();
		assertEquals(StockInfoActivity.class.getName(), stock.getComponent().getClassName());
		// The stock row passes the code with its market prefix: 300750 becomes sz300750.
		assertEquals("sz300750", stock.getStringExtra("stockCode"));

		act.findViewById(R.id.all_question_state_ask).performClick();
		Intent ask = shadowOf(act).getNextStartedActivity();
		assertEquals("118", ask.getStringExtra("pid"));
		// The ask intent carries the answering adviser's id and name, and the same name follows
		// "专家：" on the detail screen.
		assertEquals("专家：" + ask.getStringExtra("pname"), text(R.id.all_question_state_expert));
		QuestionTabActivity tabs = Robolectric.buildActivity(QuestionTabActivity.class, ask).setup().get();
		// The question screen shows the passed adviser name as its chosen expert.
		assertEquals(ask.getStringExtra("pname"), ((TextView) tabs.findViewById(R.id.question_select_expert_tip_textview)).getText().toString());
	}
}
