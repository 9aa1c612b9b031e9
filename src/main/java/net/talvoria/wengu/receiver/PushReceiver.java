/*
 * Handles push broadcasts. For action 10001 it parses the byte payload as JSON and uses its type
 * field to open the question screen, open a special page by id, or set a preference flag. Every
 * other action is ignored.
 */
package net.talvoria.wengu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import net.talvoria.wengu.my.MyQuestionActivity;
import net.talvoria.wengu.special.SpecialInfoActivity;
import net.talvoria.wengu.tools.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		SharedPreferences sp = PrefsUtil.get(context);
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			final byte[] payload = bundle.getByteArray("payload");

			// The payload is decoded with the platform default charset. If parsing fails, type
			// stays -1; a missing type reads as 0. Neither value matches any case.
			String data = new String(payload);
			JSONObject json = null;
			int type = -1;

			try {
				json = new JSONObject(data);
				type=json.optInt("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			switch (type) {
			case 1:
				Intent questionIntent = new Intent(context,
						MyQuestionActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
				// non-activity context.
				questionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				questionIntent.putExtra("isfrompush", 1);
				context.startActivity(questionIntent);
				break;
			case 2:
				// json is non-null here, since type 2 can only come from a successful parse.
				String id = json.optString("specialid");

				Intent specialIntent = new Intent(context,
						SpecialInfoActivity.class);
				specialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				specialIntent.putExtra("isfrompush", 1);
				specialIntent.putExtra("id", id);
				context.startActivity(specialIntent);
				break;
			case 3:
				sp.edit().putBoolean("push_question", true).commit();
				break;
			case 4:
				sp.edit().putBoolean("push_info", true).commit();
				break;
			}

			break;
		default:
			break;
		}
	}
}
