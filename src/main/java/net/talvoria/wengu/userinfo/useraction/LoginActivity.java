package net.talvoria.wengu.userinfo.useraction;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.talvoria.framework.util.SystemUtils;
import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.Consts;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.model.UserModel;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.customview.HKDialogLoading;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录：先获取短信验证码（返回msgid），再用手机号、验证码和msgid登录。
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener {

	private Activity mActivity;
	private SharedPreferences sp;
	private EditText phoneEdit, codeEdit;
	private TextView verifiCodeButton, loginButton;
	private String msgid = "";
	private AsyncTask<Integer, Integer, JSONObject> smsTask;
	private AsyncTask<Integer, Integer, UserModel> loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		sp = PrefsUtil.get(mActivity);
		setContentView(R.layout.login_activity_layout);
		Util.setActionBar(mActivity, getResources().getString(R.string.login_activity_title_text));
		phoneEdit = (EditText) findViewById(R.id.login_phone_num);
		codeEdit = (EditText) findViewById(R.id.login_verifi_code_edit);
		verifiCodeButton = (TextView) findViewById(R.id.login_verifi_code);
		loginButton = (TextView) findViewById(R.id.login_button);
		verifiCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String phone = phoneEdit.getText().toString().trim();
		if ("".equals(phone)) {
			Toast.makeText(mActivity, "电话号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (view.getId() == R.id.login_verifi_code) {
			sendSms(phone);
		} else if ("".equals(codeEdit.getText().toString().trim())) {
			Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			login(phone, codeEdit.getText().toString().trim());
		}
	}

	/**
	 * 请求短信验证码，成功后保存msgid
	 */
	private void sendSms(final String phone) {
		smsTask = new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Integer... params) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("loginname", phone);
				requestParams.put("channel", DeviceInfo.instance(mActivity).channel);
				return (JSONObject) DataAccessService.postObject(mActivity, requestParams, Consts.ME_API.sendsms, "utf-8", false, new AbstractJSONObjectConvert() {
					@Override
					public Object convert(JSONObject json) {
						return json;
					}
				}, false);
			}

			@Override
			protected void onPostExecute(final JSONObject json) {
				if (json == null) {
					Toast.makeText(mActivity, "验证码发送失败", Toast.LENGTH_SHORT).show();
					return;
				}
				new VerifiBackCodeUtils().InvalidCode(json.optInt("code"), new VerifiBackCodeUtils.Invalid() {
					@Override
					public void invalid(boolean isrun) {
						try {
							msgid = json.getString("msgid");
							Toast.makeText(mActivity, "验证码已发送", Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, mActivity);
			}
		};
		smsTask.execute(0);
	}

	/**
	 * 登录，成功后保存用户信息并关闭
	 */
	private void login(final String phone, final String vcode) {
		loginTask = new AsyncTask<Integer, Integer, UserModel>() {
			private HKDialogLoading dialog;

			@Override
			protected void onPreExecute() {
				dialog = new HKDialogLoading(mActivity, R.style.HKDialog);
				dialog.show();
			}

			@Override
			protected UserModel doInBackground(Integer... params) {
				return UserModel.login(phone, SystemUtils.md5(vcode), mActivity, vcode, msgid);
			}

			@Override
			protected void onPostExecute(final UserModel model) {
				dialog.dismiss();
				if (model == null) {
					Toast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
					return;
				}
				new VerifiBackCodeUtils().InvalidCode(model.getCode(), new VerifiBackCodeUtils.Invalid() {
					@Override
					public void invalid(boolean isrun) {
						if (model.getCode() == VerifiBackCodeUtils.BACK_SUCCESS) {
							sp.edit().putString("user_id", model.getId()).putString("user_login_name", model.getName())
									.putString("user_headimage", model.getHeadimg()).commit();
							WenguApp.createUserModel();
							finish();
						}
					}
				}, mActivity);
			}
		};
		loginTask.execute(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(mActivity);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsTask != null) {
			smsTask.cancel(true);
		}
		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}
}
