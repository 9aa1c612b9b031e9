/*
 * Collects a QQ account and password and requires both to be non-empty. It then hands only the
 * account back to the caller as an activity result and finishes. Each failed check shows a toast
 * and leaves the screen open.
 */
package net.talvoria.wengu.userinfo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.Util;

public class UserBindingQQActivity extends BasicActivity implements View.OnClickListener {
	private Activity mActivity;

	private EditText qqAccount, qqPassword;
	private TextView bindingButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.binding_qq_activity_layout);

		Util.setActionBar(this,
				getResources().getString(R.string.userinfo_activity_qq_text));

		qqAccount = (EditText) findViewById(R.id.account);
		qqPassword = (EditText) findViewById(R.id.password);
		bindingButton = (TextView) findViewById(R.id.binding_button);

		bindingButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.binding_button:
			if (qqAccount.getText() != null
					&& !qqAccount.getText().toString().equals("")) {
				if (qqPassword.getText() != null
						&& !qqPassword.getText().toString().equals("")) {
					// The password is checked but not put into the intent; UserInfoActivity reads
					// user_binding_qq_account under its QQ request code.
					Intent intent = new Intent();
					intent.putExtra("user_binding_qq_account", qqAccount.getText()
							.toString());
					// This result code must equal the one UserInfoActivity.onActivityResult
					// compares against, or the account is ignored there.
					setResult(ActivityCodeUtil.userinfo_BINDING_QQ_RESULT_CODE,
							intent);
					mActivity.finish();
				} else {
					Toast.makeText(mActivity, "密码不能为空", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(mActivity, "QQ号码不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
