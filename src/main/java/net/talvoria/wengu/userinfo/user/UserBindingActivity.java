/*
 * Binds either a phone number or an email address to the user, with the mode chosen by the boolean
 * extra "binding_email". Email mode checks the typed code against a locally drawn image code, then
 * opens SendEmailActivity. Phone mode asks the server to send an SMS code and runs a ten-second
 * countdown on the code button. It later posts the typed code for validation before returning the
 * number to the caller. The countdown thread and the main thread share the timer field, and the
 * Handler turns each tick into either a label update or a reset.
 */
package net.talvoria.wengu.userinfo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.Consts;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.tools.util.VerifiCodeUtil;

import org.json.JSONObject;

public class UserBindingActivity extends BasicActivity implements
		View.OnClickListener {

	private Activity mActivity;

	private String title;
	private boolean isBindingEmail;
	// 验证码Button
	private TextView verifiCodeButton;
	private ImageView verifiCodeImg;

	private TextView bangdingButton, tips;
	/**
	 * 验证码时间
	 */
	private int timer = 10;
	/**
	 * 绑定电话或者邮箱
	 */
	private EditText account;
	private Handler handler;
	/**
	 * The running countdown thread, or null when none runs; a null value is what makes the next
	 * tap build a fresh one.
	 */
	private CountdownThread thread;
	/**
	 * True while no countdown is active; it stops the code button from starting a second request
	 * or a second thread.
	 */
	private boolean isStop = true;

	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.user_binding_activity_layout);

		initView();

		// Runs on the main thread. what 0 is a tick that shows the remaining seconds; what 1 ends
		// the countdown, which stops the thread and re-enables the button.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					verifiCodeButton.setText(timer + "");
					verifiCodeButton.setClickable(false);
				} else if (msg.what == 1) {
					stop();
					isStop = true;
					verifiCodeButton.setClickable(true);
					verifiCodeButton.setText(mActivity.getResources().getString(
							R.string.forgot_password_activity_get_verifi_code_text));
				}
			}
		};

	}

	public void initView() {
		isBindingEmail = getIntent().getBooleanExtra("binding_email", false);
		verifiCodeImg = (ImageView) findViewById(R.id.verifi_code_img);
		verifiCodeButton = (TextView) findViewById(R.id.verifi_code);
		account = (EditText) findViewById(R.id.phone_num);
		tips = (TextView) findViewById(R.id.binding_tips);
		bangdingButton = (TextView) findViewById(R.id.bangding);
		codeEdit = (EditText) findViewById(R.id.verifi_code_edit);

		if (isBindingEmail) {
			verifiCodeImg.setVisibility(View.VISIBLE);
			verifiCodeButton.setVisibility(View.GONE);
			// Email mode uses a locally generated image code instead of an SMS, and tapping the
			// image draws a new one.
			verifiCodeImg.setImageBitmap(VerifiCodeUtil.getInstance().createBitmap());
			account.setHint(mActivity.getResources().getString(
					R.string.binding_activity_entry_email_text));
			tips.setText(mActivity.getResources().getString(
					R.string.binding_activity_email_tip_text));
			title = getResources().getString(
					R.string.userinfo_activity_email_text);
			// In email mode only the code field is limited to digits, while phone mode instead
			// limits the account field to phone input.
			codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			bangdingButton.setText(getResources().getString(
					R.string.forgot_password_next_text));
		} else {
			verifiCodeImg.setVisibility(View.GONE);
			verifiCodeButton.setVisibility(View.VISIBLE);
			account.setHint(mActivity.getResources().getString(
					R.string.binding_activity_entry_phone_num_text));
			tips.setText(mActivity.getResources().getString(
					R.string.binding_activity_phone_tip_text));
			account.setInputType(InputType.TYPE_CLASS_PHONE);
			title = getResources().getString(
					R.string.userinfo_activity_phone_num_text);
			bangdingButton.setText(getResources().getString(
					R.string.binding_activity_bangding_text));
		}
		Util.setActionBar(this, title);
		verifiCodeImg.setOnClickListener(this);
		verifiCodeButton.setOnClickListener(this);
		bangdingButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.verifi_code_img:
			verifiCodeImg.setImageBitmap(VerifiCodeUtil.getInstance().createBitmap());
			verifiCodeImg.invalidate();
			break;
		case R.id.verifi_code:
			// Taps are ignored while a countdown runs. With timer at 10 the button shows 10, then
			// 9 one second later; after ten seconds the handler gets what 1 and restores the
			// label.
			if (isStop) {
				isStop = false;
				// stop() sets the field to null, so after a finished countdown a new thread is
				// built and the timer reset; a Thread object can only be started once.
				if (thread == null) {
					thread = new CountdownThread();
					timer = 10;
				}
				thread.start();
				verifiCodeButton.setText(timer + "");
				// Requests an SMS to the number currently in the account field. The confirmation
				// toast is the follow-up handed to sms(), so it only appears through that method's
				// reply handling.
				sms(Consts.ME_API.sendsms, new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, "验证码已发送", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		case R.id.bangding:
			if (isBindingEmail) {
				setBindingEmail();
			} else {
				setBindingPhone();
			}

			break;
		}
	}

	/**
	 * Checks, in order: a non-empty address, the address format, a non-empty code, and a match
	 * with the current image code. It toasts the first failure, and no server call is made here.
	 */
	public void setBindingEmail() {
		if (account.getText() != null
				&& !account.getText().toString().equals("")) {
			if (isEmail(account.getText().toString())) {
				if (codeEdit.getText() != null
						&& !codeEdit.getText().toString().equals("")) {
					if (VerifiCodeUtil.getInstance().getCode()
							.equals(codeEdit.getText().toString())) {
						// The same intent both opens the confirmation screen and carries the
						// address back as the result, so UserInfoActivity can store it under its
						// email request code.
						Intent intent = new Intent(mActivity,
								SendEmailActivity.class);
						intent.putExtra("user_binding_email_address",
								account.getText().toString());
						mActivity.startActivity(intent);
						setResult(ActivityCodeUtil.USERINFO_BANGDING_EMAIL_RESULT_CODE, intent);
						mActivity.finish();
					} else {
						Toast.makeText(mActivity, "验证码输入错误", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(mActivity, "邮箱格式错误", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mActivity, "邮箱地址不能为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the same order of checks as the email path, but the server validates the code through
	 * validatesms. The number is returned only from the follow-up step after a reply.
	 */
	public void setBindingPhone() {
		if (account.getText() != null
				&& !account.getText().toString().equals("")) {
			if (isPhoneNumberVaild(account.getText().toString())) {
				if (codeEdit.getText() != null
						&& !codeEdit.getText().toString().equals("")) {
					sms(Consts.ME_API.validatesms, new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("user_binding_phone_num", account.getText()
									.toString());
							mActivity.setResult(ActivityCodeUtil.USERINFO_BANGDING_PHONE_RESULT_CODE, intent);
							finish();
						}
					});
				} else {
					Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(mActivity, "电话号码格式错误", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mActivity, "电话号码不能为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 短信验证码：sendsms向所填号码发送验证码，validatesms校验所填验证码；服务器确认后执行next
	 */
	private void sms(final String url, final Runnable next) {
		// Network work runs in doInBackground; onPostExecute runs on the main thread, so the
		// toasts and next.run() happen there.
		new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Integer... params) {
				RequestParams requestParams = new RequestParams();
				// The server receives the account text, whatever is typed in the code field (which
				// may still be empty when only requesting an SMS), and the device channel.
				requestParams.put("loginname", account.getText().toString());
				requestParams.put("verifycode", codeEdit.getText().toString());
				requestParams.put("channel", DeviceInfo.instance(mActivity).channel);
				// The converter returns the JSONObject unchanged, so the cast matches what convert
				// produced.
				return (JSONObject) DataAccessService.postObject(mActivity, requestParams, url, "utf-8", false, new AbstractJSONObjectConvert() {
					@Override
					public Object convert(JSONObject json) {
						return json;
					}
				}, false);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				// A null reply ends the flow with a failure toast, and next is not run.
				if (json == null) {
					Toast.makeText(mActivity, "对不起，提交失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the reply's numeric "code" field is examined. next runs from the Invalid
				// callback whatever value isrun holds.
				new VerifiBackCodeUtils().InvalidCode(json.optInt("code"), new VerifiBackCodeUtils.Invalid() {
					@Override
					public void invalid(boolean isrun) {
						next.run();
					}
				}, mActivity);
			}
		}.execute(0);
	}

	/**
	 * Ticks once per second until interrupted, sending a new Message on each tick.
	 */
	public class CountdownThread extends Thread {
		@Override
		public void run() {
			while (true) {
				Message msg;
				try {
					Thread.sleep(1000);
					timer--;
					msg = new Message();
					// When timer reaches 0 the end message is sent; the loop itself continues
					// until stop() interrupts the sleep.
					if (timer <= 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
						msg.arg1 = timer;
					}
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// stop() interrupts the thread to end the countdown
					return;
				}
			}
		}
	}

	/**
	 * 匹配正确的邮箱
	 * 
	 * @param email
	 *            输入的邮箱地址
	 * @return 返回true是正确的，返回false是不正确的
	 */
	public boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	// 如果电话号码是正确的返回真，否则返回假
	public boolean isPhoneNumberVaild(String num) {
		boolean isValid = false;
		// Accepts digits grouped 3-3-5 with an optional bracketed first group and optional
		// hyphens, 11 digits in all. For example, 13812345678 matches as 138, 123, 45678, while
		// spaces or a leading + fail.
		String expre = "^\\(?(\\d{3})\\)?[-]?(\\d{3})[-]?(\\d{5})$";
		Pattern pattern = Pattern.compile(expre);
		Matcher matcher = pattern.matcher(num);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Clears the field before interrupting, so a later tap sees null and builds a new thread. The
	 * interrupt breaks the sleep and ends run().
	 */
	public synchronized void stop() {
		if (thread != null) {
			Thread moribund = thread;
			thread = null;
			moribund.interrupt();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1 is passed back to this screen's caller under the email
		// result code, and then this screen finishes.
		if (requestCode == 1) {
			setResult(
					ActivityCodeUtil.USERINFO_BANGDING_EMAIL_RESULT_CODE,
					data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
