/*
 * Sends feedback text to the server together with account and device details, then closes on
 * success. The submit click checks the text and starts an AsyncTask. That task fills named URL
 * parameters from SharedPreferences and DeviceInfo, calls DataAccessService with this activity as
 * the string converter, and reads the JSON code from the reply. A loading dialog covers the
 * request, and onDestroy cancels the task.
 */
package net.talvoria.wengu.my;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.talvoria.framework.util.StringUtils;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONObject;

public class OpinionActivity extends BasicActivity implements View.OnClickListener,IObjectConvert {
    private Activity mActivity;
    private EditText content_dt;
    private TextView commit_tv;
	private AsyncTask<Integer, Integer, String> asyncTask;
	private SharedPreferences sp;
	private String nowdata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		sp = PrefsUtil.get(mActivity);
		Util.setActionBar(mActivity,getResources().getString(R.string.about_dialog_opinion_text));

		setContentView(R.layout.opinion_activity_layout);
		initView();
	}

	private void initView(){
		content_dt=(EditText) findViewById(R.id.question_content_editview);
		commit_tv=(TextView) findViewById(R.id.commit_button);
		commit_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String message = content_dt.getText().toString();
		// Only the exact empty string is rejected here; the text is trimmed only later, in
		// sendMessage.
		if("".equals(message)){
			Toast.makeText(mActivity,R.string.opinion_toast_message_null,Toast.LENGTH_SHORT).show();
		}else{
			sendMessage(message);
		}
	}
	private void sendMessage(final String message){
		asyncTask = new AsyncTask<Integer, Integer, String>() {
			private HKDialogLoading dialogLoading;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialogLoading = new HKDialogLoading(OpinionActivity.this,R.style.HKDialog);
				dialogLoading.show();
			}

			@Override
			protected String doInBackground(Integer[] objects) {
				// Every value passes through StringUtils.formatNullString before it fills its
				// {:name} placeholder; user id and login name default to empty when missing from
				// preferences.
				Map<String,String> requestParams = new HashMap<String, String>();
				DeviceInfo deviceInfo = DeviceInfo.instance(mActivity);
				requestParams.put("content", StringUtils.formatNullString(message.trim()));
				requestParams.put("userid", StringUtils.formatNullString(sp.getString("user_id","")));
				requestParams.put("loginname", StringUtils.formatNullString(sp.getString("user_login_name","")));
				requestParams.put("imei", StringUtils.formatNullString(deviceInfo.imei));
				requestParams.put("androidid", StringUtils.formatNullString(deviceInfo.androidID));
				requestParams.put("versionno", StringUtils.formatNullString(deviceInfo.appVersion));
				requestParams.put("channel", StringUtils.formatNullString(DeviceInfo.instance(mActivity).channel));
				requestParams.put("pwdimei", StringUtils.formatNullString(deviceInfo.pwdimei));
				return (String) DataAccessService.getObject(mActivity, UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/user/feedback?userid={:userid}&loginname={:loginname}&imei={:imei}&androidid={:androidid}&versionno={:versionno}&content={:content}&channel={:channel}&pwdimei={:pwdimei}", requestParams, mActivity), "utf-8", true, OpinionActivity.this,true);

			}

			@Override
			protected void onPostExecute(final String model) {
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				if (mActivity != null) {
					// A null reply, unparsable JSON or a missing code lands in the catch and
					// leaves code at 0, which then goes through the same comparison as a parsed
					// code.
					int code = 0;
					try {
						code = new JSONObject(model).getInt("code");
					} catch (Exception e) {
						// no answer, or no code in it
					}
					// Any code other than BACK_SUCCESS shows the failure toast and keeps the
					// screen open so the text can be sent again; only success finishes the
					// activity.
					if (code != VerifiBackCodeUtils.BACK_SUCCESS) {
						Toast.makeText(mActivity,"对不起，提交失败",Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(mActivity,"反馈提交成功",Toast.LENGTH_SHORT).show();
					OpinionActivity.this.finish();
				}
			}
		};
		asyncTask.execute(0);
	}

	@Override
	public String convert(String datastr) {
		return datastr;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) keeps onPostExecute, and with it the toasts and finish(), from running
		// after the activity is destroyed.
		if(asyncTask!=null){
			asyncTask.cancel(true);
		}

	}
	@Override
	protected void onPause() {
		// MobclickAgent session and page tracking are closed here before super.onPause, and
		// reopened in onResume before super.onResume.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("OpinionActivity");

		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("OpinionActivity");

		super.onResume();
	}
}
