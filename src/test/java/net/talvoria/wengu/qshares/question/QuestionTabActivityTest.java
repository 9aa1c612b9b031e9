/*
 * Tests asking questions as a guest on QuestionTabActivity. Each test opens the screen through
 * open, which waits for a captcha image and its session cookie. The answer for the current session
 * is typed using StubServer.captcha and sid. Submissions are checked through their toasts or the
 * error layouts, and successful questions are then read back from the server lists. The last test
 * queues AsyncTasks by hand so that work still pending when the screen is destroyed runs only
 * afterwards.
 */
package net.talvoria.wengu.qshares.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.model.QuestionObjModle;
import net.talvoria.wengu.ui.activity.Question_SearchStockActivity;
import net.talvoria.wengu.ui.activity.SplashActivity;

import stubserver.StubServer;

public class QuestionTabActivityTest extends AppTestBase {
	/**
	 * Both fields are set by open, and controller is kept so a test can drive the teardown itself.
	 */
	private Activity act;
	private ActivityController<QuestionTabActivity> controller;

	/** The captcha session the app keeps from the last image, as the stand-in handed it out. */
	public static String sid() {
		// String.valueOf turns a missing Cookie header into the text null, which does not match,
		// so the method then returns null.
		Matcher m = Pattern.compile("VCODESESSION=(\\w+)").matcher(String.valueOf(IoUtils.headers.get("Cookie")));
		return m.find() ? m.group(1) : null;
	}

	private Activity open(Intent intent) {
		// Clearing the headers first means sid only sees the cookie from this screen's own captcha
		// load, not one left by an earlier test.
		IoUtils.headers.clear();
		act = (controller = Robolectric.buildActivity(QuestionTabActivity.class, intent).setup()).get();
		ImageView image = act.findViewById(R.id.code_image);
		// Both the session cookie and the drawn image must be present before a captcha answer can
		// be computed.
		await(() -> sid() != null && image.getDrawable() != null);
		return act;
	}

	private void type(int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private void click(int id) {
		act.findViewById(id).performClick();
	}

	/** Submits and waits for the answer's toast. */
	private String submit() {
		// Resetting first means the returned text belongs to this submission's toast.
		ShadowToast.reset();
		click(R.id.question_submit_question_textview);
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A guest's success either closes the screen or asks to log in first; "later" closes it too. */
	private void assertClosed() {
		Dialog d = ShadowDialog.getLatestDialog();
		// If the screen stayed open with a dialog showing, that dialog's cancel button is expected
		// to close the screen.
		if (!act.isFinishing() && d != null && d.isShowing()) {
			d.findViewById(R.id.dialog_cancel).performClick();
		}
		assertTrue(act.isFinishing());
	}

	@Test
	public void guestAsksTheMarketWithACaptchaAnAdviserAndAQuickQuestion() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen runs until it has started its next screen, and only then is the
		// question screen opened.
		await(() -> shadowOf(splash).getNextStartedActivity() != null);
		open(new Intent().putExtra("position", 2));
		String first = sid();
		// Refreshing the code loads a new image, and the session id must change with it.
		click(R.id.ref_code);
		await(() -> !first.equals(sid()));

		// With no code entered, the submission is refused with a toast.
		assertEquals("验证码不能为空", submit());
		type(R.id.code_content_editview, "x");
		// A one-character code with empty content shows the second error layout rather than a
		// toast, so the click is made without waiting for a toast.
		click(R.id.question_submit_question_textview);
		assertTrue(act.findViewById(R.id.question_erro_protme_layout2).isShown());

		click(R.id.question_select_expert_layout);
		// Item 1 picks the second adviser; the adviser's name is shown in the tip, and the
		// adviser's id ends up as the hint of the hidden id field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String adviser = ((TextView) act.findViewById(R.id.question_select_expert_tip_textview)).getText().toString();
		String adviserId = ((EditText) act.findViewById(R.id.question_stockid_editview1)).getHint().toString();
		click(R.id.question_quick_question_layout);
		// Quick question 0 fills the content box with its text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String content = ((EditText) act.findViewById(R.id.question_content_editview)).getText().toString();
		assertEquals("大盘明天怎么走？", content);

		// The code x is still in the box, so the server rejects it.
		assertEquals("验证码错误", submit());
		click(R.id.ref_code);
		String wrong = sid();
		// The test waits for the new session before computing the answer, because an answer for
		// the old session would be rejected.
		await(() -> !wrong.equals(sid()));
		type(R.id.code_content_editview, StubServer.captcha(sid()));
		assertEquals("提交成功", submit());
		assertClosed();

		// The question must be both the newest of this device's questions and the newest overall,
		// with the same id.
		QuestionModel mine = QuestionObjModle.questionList(act, 0).getqModel().get(0);
		QuestionModel all = QuestionObjModle.allQuestionList(0, act).getqModel().get(0);
		assertEquals(content, mine.getQuestioncontent());
		assertEquals(mine.getId(), all.getId());
		// The tab opened at position 2 asks about the market: asktype 1 with the name 问大盘.
		assertEquals(1, all.getAsktype());
		assertEquals("问大盘", all.getStockname());
		assertEquals(adviserId, all.getSpecifiedinvestmentadviserid());
		assertEquals(adviser, all.getAnswer().getName());
	}

	@Test
	public void guestAsksAboutAStockPickedInTheSearch() {
		open(new Intent().putExtra("position", 1));
		type(R.id.code_content_editview, StubServer.captcha(sid()));
		type(R.id.question_content_editview, "能不能拿到年底？");
		click(R.id.question_submit_question_textview);
		// Content without a stock shows the stock error layout.
		assertTrue(act.findViewById(R.id.question_erro_protme_layout).isShown());

		click(R.id.question_stockid_layout);
		// The stock field starts the search screen for a result, and that intent is captured so
		// the search can be run by hand.
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		Question_SearchStockActivity search = Robolectric.buildActivity(Question_SearchStockActivity.class, pick).setup().get();
		((EditText) search.findViewById(R.id.search_edit_view)).setText("600036");
		ListView results = search.findViewById(R.id.search_result_listview);
		await(() -> results.getAdapter().getCount() > 0);
		results.getAdapter().getView(0, null, results).performClick();
		// The search screen's result is delivered back to the question screen, which fills the
		// code field.
		shadowOf(act).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("600036", ((EditText) act.findViewById(R.id.question_stockid_editview)).getText().toString());

		assertEquals("提交成功", submit());
		assertClosed();
		QuestionModel q = QuestionObjModle.allQuestionList(0, act).getqModel().get(0);
		assertEquals("能不能拿到年底？", q.getQuestioncontent());
		assertEquals("600036", q.getStockcode());
		assertEquals("招商银行", q.getStockname());
		// The saved stock question already carries a non-empty answer content.
		assertNotEquals("", q.getAnswer().getAnswercontent());
	}

	@Test
	public void theQuotePageHandsItsStockToTheStockTab() {
		// A quote page's scode of sh600519 shows up in the field without its prefix, as 600519.
		open(new Intent().putExtra("position", 1).putExtra("scode", "sh600519"));
		assertEquals("600519", ((EditText) act.findViewById(R.id.question_stockid_editview)).getText().toString());

		// left while the stock is looked up for the question: nothing more happens
		type(R.id.code_content_editview, StubServer.captcha(sid()));
		type(R.id.question_content_editview, "茅台还能拿吗？");
		Deque<Runnable> tasks = new ArrayDeque<Runnable>();
		// Queuing AsyncTasks instead of running them keeps the submit's lookup pending until after
		// the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		click(R.id.question_submit_question_textview);
		act.finish();
		controller.pause().stop().destroy();
		// Each queued task is run, and the looper is then idled so any result it posts is
		// delivered too; none of this may save the question.
		while (!tasks.isEmpty()) {
			tasks.poll().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotEquals("茅台还能拿吗？", QuestionObjModle.allQuestionList(0, act).getqModel().get(0).getQuestioncontent());
	}
}
