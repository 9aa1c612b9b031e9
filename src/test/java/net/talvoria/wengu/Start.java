/*
 * Drives the app from its splash screen into the main tab screen under Robolectric, then prints
 * each tab label and the texts of the open tab. It waits for the splash's next started intent and
 * passes that intent to MainTabActivity. It then lets four seconds pass so the tab content can
 * load before anything is printed.
 */
package net.talvoria.wengu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.activity.SplashActivity;

/**
 * The start command (README): launches SplashActivity as the launcher does, follows the app to
 * MainTabActivity against the servers' stand-in and prints what the screen shows. Not part of the
 * plain test run.
 */
public class Start extends AppTestBase {

	@Test
	public void start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polls; await returns once the
		// splash has started something.
		await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next[0]).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(R.id.main_tabhost);
		// Android's TabHost opens the first tab on the first addTab; Robolectric's shadow leaves that to a call.
		tabHost.setCurrentTab(0);
		// This is a plain wall-clock wait; the condition does not look at the screen at all.
		long end = System.currentTimeMillis() + 4000;
		await(() -> System.currentTimeMillis() > end);
		System.out.println("== " + main.getClass().getSimpleName());
		// Child i is printed as tab i-1, so child 0 is skipped and the [*] marker goes on the
		// child after the current tab index.
		for (int i = 1; i < tabHost.getChildCount(); i++) {
			System.out.println((i - 1 == tabHost.getCurrentTab() ? "[*] " : "[ ] ") + texts(tabHost.getChildAt(i)));
		}
		System.out.println("== open tab");
		for (String text : texts(tabHost.getCurrentView())) {
			System.out.println(text);
		}
	}
}
