/*
 * Checks the splash screen's start-up. It must fetch the welcome data, cache advisers and
 * questions in the local database and start MainTabActivity with ismust 0. A splash that is
 * finished early must start nothing. The server log is taken from System.out, so the field keeps
 * the original stream and the @After puts it back for later tests.
 */
package net.talvoria.wengu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.activity.SplashActivity;
import net.talvoria.wengu.ui.fragment.MyFragmentTest;

public class StartTest extends AppTestBase {

	/**
	 * Holds System.out as it was before teeServerLog replaced it; restore sets it back after every
	 * test.
	 */
	private final PrintStream out = System.out;

	@After
	public void restore() {
		System.setOut(out);
	}

	@Test
	public void splashCachesTheWelcomeDataAndOpensTheMainTabs() {
		// The returned buffer is read at the end for the welcome request's log line.
		ByteArrayOutputStream log = MyFragmentTest.teeServerLog(out);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());
		// The -1 default would show up if the extra were missing, so 0 proves it was set.
		assertEquals(0, next[0].getIntExtra("ismust", -1));
		assertTrue(log.toString(StandardCharsets.UTF_8).contains("POST https://api.stockapp.example/api/user/welcomeindex -> 200"));
		DBManager db = new DBManager(splash);
		assertFalse(db.getExperts().isEmpty());
		// The first cached expert's picture is a full preview URL built from the image id and this
		// device's Android ID, with an empty user id.
		assertEquals("http://api.stockapp.example/api/viewimage/previewImage?imageid=adv101&androidid="
				+ net.talvoria.wengu.tools.util.DeviceInfo.instance(splash).androidID + "&userid=", db.getExperts().get(0).picture);
		assertFalse(db.getQuestions("1").isEmpty());
		// Building the main screen from the splash's own intent checks that this intent is enough
		// to start it.
		Robolectric.buildActivity(MainTabActivity.class, next[0]).setup();
	}

	@Test
	public void leavingTheSplashBeforeTheLocationFixStartsNothing() {
		// Only create() runs, so the splash is finished and destroyed before it gets to start the
		// next screen.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
		splash.get().finish();
		splash.destroy();
		// A one-second wait gives any late callback time to start an activity; none must have.
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
