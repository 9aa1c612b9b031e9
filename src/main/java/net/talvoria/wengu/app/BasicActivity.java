package net.talvoria.wengu.app;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens. It only fixes the supertype: the subclasses use the support
 * fragment manager, and each one makes its own analytics and action bar calls.
 */
public class BasicActivity extends FragmentActivity {

}
