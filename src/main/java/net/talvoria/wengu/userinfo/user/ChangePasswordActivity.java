/*
 * Shows the change-password screen: onCreate sets the action bar title from a string resource,
 * then inflates its layout, and wires up nothing else.
 */
package net.talvoria.wengu.userinfo.user;

import android.app.Activity;
import android.os.Bundle;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.tools.util.Util;

public class ChangePasswordActivity extends BasicActivity{

	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		Util.setActionBar(this, getResources().getString(R.string.userinfo_activity_change_password_text));
		setContentView(R.layout.change_password_activity_layout);
	}
}
