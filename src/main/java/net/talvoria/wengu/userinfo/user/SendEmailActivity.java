/*
 * Confirmation screen opened after an email binding passes its checks. It titles the action bar,
 * inflates its layout and displays the address the caller handed in.
 */
package net.talvoria.wengu.userinfo.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.tools.util.Util;

public class SendEmailActivity extends BasicActivity{

	private Activity mActivity;
	
	private TextView sendEmail,sendTips;
	private String emailAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;

		Util.setActionBar(this, getResources().getString(R.string.userinfo_activity_email_text));
		setContentView(R.layout.send_email_activity_layout);

		// Set by UserBindingActivity.setBindingEmail; this is null when the extra is missing.
		emailAddress = getIntent().getStringExtra("user_binding_email_address");
		sendEmail = (TextView) findViewById(R.id.send_email_success_text);
		sendEmail.setText(emailAddress);
	}
}
