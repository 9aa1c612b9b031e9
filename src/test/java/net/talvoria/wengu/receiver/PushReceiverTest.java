/*
 * Sends push broadcasts to the app and checks how they are handled. Types 1 and 2 start
 * MyQuestionActivity or an article as a new task marked isfrompush, and closing that screen starts
 * the main tabs. Types 3 and 4 only set the push_question and push_info flags, which the Me tab's
 * menu reads. Other types, other actions and unparsable payloads start nothing and write no flags.
 */
package net.talvoria.wengu.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.my.MyQuestionActivity;
import net.talvoria.wengu.special.SpecialInfoActivity;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.fragment.MyFragmentTest;

public class PushReceiverTest extends AppTestBase {

	/**
	 * The payload travels as UTF-8 bytes under the action extra's code, and the looper is idled so
	 * the receiver runs before the caller checks.
	 */
	private static Application push(int action, String payload) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("net.talvoria.wengu.action.PUSH_MESSAGE").putExtra("action", action)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	/** Starts the pushed screen, closes it and checks that the main tabs open after it. */
	private static <T extends Activity> Intent openAndClose(Class<T> screen, Intent pushed) {
		assertEquals(screen.getName(), pushed.getComponent().getClassName());
		assertEquals(1, pushed.getIntExtra("isfrompush", 0));
		// A screen started from a receiver has no activity task of its own, so the new-task flag
		// must be set.
		assertTrue((pushed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityController<T> c = Robolectric.buildActivity(screen, pushed).setup();
		c.get().finish();
		c.pause().stop().destroy();
		// The main tabs are expected only after the pushed screen has been destroyed.
		assertEquals(MainTabActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		return pushed;
	}

	@Test
	public void pushesOpenMyQuestionsOrTheArticleAndMarkNewAnswersOnTheMeTab() {
		openAndClose(MyQuestionActivity.class, shadowOf(push(10001, "{\"type\":1}")).getNextStartedActivity());
		Intent article = openAndClose(SpecialInfoActivity.class, shadowOf(push(10001, "{\"type\":2,\"specialid\":\"401\"}")).getNextStartedActivity());
		assertEquals("401", article.getStringExtra("id"));

		SharedPreferences sp = PrefsUtil.get(RuntimeEnvironment.getApplication());
		// Types 3 and 4 start nothing; they only store flags.
		push(10001, "{\"type\":3}");
		push(10001, "{\"type\":4}");
		assertTrue(sp.getBoolean("push_question", false));
		assertTrue(sp.getBoolean("push_info", false));

		ListView menu = MyFragmentTest.meTab().findViewById(R.id.my_fragment_menu_listview);
		await(() -> menu.getChildCount() > 0);
		// Menu row 0 shows the new-answer tip, while row 1 keeps it hidden even though push_info
		// is set.
		assertEquals(View.VISIBLE, menu.getChildAt(0).findViewById(R.id.message_tips).getVisibility());
		assertEquals(View.GONE, menu.getChildAt(1).findViewById(R.id.message_tips).getVisibility());
	}

	@Test
	public void otherTypesActionsAndPayloadsDoNothing() {
		SharedPreferences sp = PrefsUtil.get(RuntimeEnvironment.getApplication());
		// An unknown type, an object without a type, and text that is not JSON must all be
		// ignored.
		for (String payload : new String[] { "{\"type\":5}", "{}", "not json" }) {
			assertNull(shadowOf(push(10001, payload)).getNextStartedActivity());
		}
		// A payload that works under action 10001 must do nothing under 10002.
		assertNull(shadowOf(push(10002, "{\"type\":1}")).getNextStartedActivity());
		// contains is used rather than getBoolean, so even a stored false would fail the test.
		assertFalse(sp.contains("push_question") || sp.contains("push_info"));
	}
}
