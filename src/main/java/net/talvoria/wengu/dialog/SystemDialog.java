/*
 * Builds the system settings dialog: a message-notification switch, a font-size toggle, a cache
 * size readout with a clear button, and a logout row. createSystemSettingsDialog stores the
 * Context, preferences and LoginOutListener in fields and wires every click handler, so it has to
 * run before loginout() or setFontSize(). Clearing the cache and logging out both report to the
 * same listener method, told apart by the code passed: 0 for logout, at least 1 for a cache clear.
 */
package net.talvoria.wengu.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.customview.CustomAlertDialog;

public class SystemDialog {
	private Context context = null;
	private TextView clear_size;
	/**
	 * Set only by createSystemSettingsDialog; loginout() dereferences it and would throw if it
	 * were still null.
	 */
	private LoginOutListener loginOutListener;
	private RelativeLayout loginout;
	private SharedPreferences prefs; 
	/**
	 * Sets prefs, context and loginOutListener. loginout() and setFontSize() rely on these, so this method must
	 * run first.
	 */
	public CustomAlertDialog createSystemSettingsDialog(final Context c,String size,final LoginOutListener listener) {
		prefs =  PrefsUtil.get(c);
		context = c;
		CustomAlertDialog alertDialog = new CustomAlertDialog(c);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
		this.loginOutListener = listener;
		
		Window window = alertDialog.getWindow();
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		window.setBackgroundDrawable(cd);
		window.setContentView(R.layout.system_setting_dialog_view);
		
		
		final TextView cacheDatas = (TextView) window
				.findViewById(R.id.clear_cache_size);
		final ImageView fontImg = (ImageView) window
				.findViewById(R.id.font_size_img);
		
		loginout = (RelativeLayout) window.findViewById(R.id.update_stock_name_layout);
		
		
		final ImageView imagebtn = (ImageView) window.findViewById(R.id.stock_issues_img);
		imagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the same "special_message_notification_setting" flag that
				// NotificationDialog toggles, then commits synchronously so the getBoolean just
				// below reads the new value.
				prefs.edit()
						.putBoolean(
								"special_message_notification_setting",
								!(prefs.getBoolean(
										"special_message_notification_setting",
										false))).commit();
				if (!(prefs.getBoolean(
						"special_message_notification_setting", false))) {
					imagebtn.setBackgroundDrawable(c.getResources()
							.getDrawable(R.drawable.settings_item_open_img));
				} else {
					imagebtn.setBackgroundDrawable(c.getResources()
							.getDrawable(R.drawable.settings_item_close_img));
				}
				imagebtn.invalidate();
			}
		});
		
		cacheDatas.setText(size);


		if (prefs.getBoolean("menu_settings_show_big_font",
				false)) {
			fontImg.setBackgroundDrawable(c.getResources().getDrawable(
					R.drawable.font_small_icon));
		} else {
			fontImg.setBackgroundDrawable(c.getResources().getDrawable(
					R.drawable.font_big_icon));
		}
		if (!(prefs.getBoolean("special_message_notification_setting",
						false))) {
			imagebtn.setBackgroundDrawable(c.getResources().getDrawable(
					R.drawable.settings_item_open_img));
		} else {
			imagebtn.setBackgroundDrawable(c.getResources().getDrawable(
					R.drawable.settings_item_close_img));
		}
		
		final TextView clearCache = (TextView) window
				.findViewById(R.id.clear_button);
		clear_size = (TextView) window.findViewById(R.id.clear_cache_size);

		// size is the cache's size in KB, such as "12KB"
		final int sized = Integer.parseInt(size.replace("KB", ""));
		// The parse above throws NumberFormatException unless size, once "KB" is removed, is a
		// plain integer, e.g. "12KB" or "12"; a null size fails at replace.
		this.clear_size.setText(sized+"KB");
		clearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each file's delete() result is ignored, and the label below reads 0KB whether or
				// not every deletion worked.
				for (File file : CacheUtil.imageFiles()) {
					file.delete();
				}
				clear_size.setText("0KB");
				// An empty cache is sent as 1. Clearing therefore always passes at least 1 to the
				// listener, while logout passes 0.
				listener.loginout(sized==0?1:sized);
			}
		});
		fontImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFontSize(c, fontImg);
			}
		});
		
		// Passes straight to the instance loginout(), which uses the fields set at the top of this
		// method.
		loginout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginout();
			}
		});
		return alertDialog;
	}
	
	
	/**
	 * Logs out, then the listener is told with code 0.
	 */
	protected void loginout() {
		// Preferences are cleared before the listener is called, so the listener already sees the
		// user logged out.
		loginout(context);
		loginOutListener.loginout(0);
	}

	/**
	 * The four user keys are overwritten with empty strings, not removed. The current user is then
	 * cleared.
	 */
	public static void loginout(Context c) {
		// commit() writes synchronously, so anything reading these keys after this line gets the
		// empty strings.
		PrefsUtil.get(c).edit().putString("user_headimage", "").putString("user_id", "").putString("user_login_name", "").putString("user_login_sissid", "").commit();
		WenguApp.setcurrUserModel(null);
		Toast.makeText(c, "退出成功", Toast.LENGTH_SHORT).show();
	}


	public void setFontSize(Context c, ImageView fontImg) {
		// Edits are staged on this editor and only committed at the end, after both the toggled
		// flag and the font size are added.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("menu_settings_show_big_font",!(prefs.getBoolean("menu_settings_show_big_font", false)));
		int fontSize;
		// prefs still holds the value from before the toggle, since the editor is committed below
		if (!(prefs.getBoolean("menu_settings_show_big_font", false))) {
			fontImg.setBackgroundDrawable(c.getResources().getDrawable(
					R.drawable.font_small_icon));
			fontImg.invalidate();
			fontSize = 13;
		} else {
			fontImg.setBackgroundDrawable(c
					.getResources()
					.getDrawable(
							R.drawable.font_big_icon));
			fontImg.invalidate();
			fontSize = 18;
		}
		// The int size is widened to float and committed together with the toggled flag in one
		// write.
		editor.putFloat("special_font_size",fontSize);
		editor.commit();
}
	public interface LoginOutListener{
		public void loginout(int code);
	}
}
