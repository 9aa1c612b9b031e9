/*
 * Two helpers for an activity's window: one sets the app theme and one hides the action bar.
 */
package net.talvoria.wengu.tools.theme;

import android.app.ActionBar;
import android.app.Activity;

/**
 * The window look of the screens.
 */
public class ThemeUtils {

	/**
	 * The app theme, which has an action bar (Util.setActionBar needs one). Call before
	 * super.onCreate and setContentView.
	 */
	public static void setTheme(Activity activity) {
		activity.setTheme(android.R.style.Theme_Holo_Light);
	}

	/** Hides the activity's action bar, if it has one. */
	public static void hideActionBar(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			// Nothing happens when the theme gives no action bar, since getActionBar then returns
			// null.
			actionBar.hide();
		}
	}
}
