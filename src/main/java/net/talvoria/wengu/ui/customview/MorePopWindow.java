/*
 * Drop-down menu popup with share, collect and font-size entries, whose clicks reach the host
 * through SetSpecialFontSize.updateFontSize. The font entry flips the stored
 * menu_settings_show_big_font flag, saves a matching special_font_size and reports that size.
 * After every click the font icon is refreshed from the stored flag.
 */
package net.talvoria.wengu.ui.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.talvoria.wengu.R;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class MorePopWindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private Activity mActivity;
	private SetSpecialFontSize callback;
	private ImageView fontImg;
	private SharedPreferences prefs;

	// 创建不同大小的字体实现接口
	public interface SetSpecialFontSize {
		/**
		 * Receives 0 for the collect entry, -1 for the share entry, and 18 or 20 after the font
		 * toggle.
		 */
		public void updateFontSize(int textSize);
	};

	public MorePopWindow(Activity context, SetSpecialFontSize callBack) {
		this.mActivity = context;
		this.callback = callBack;
		// 初始化控件对象
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.more_popup_dialog, null);
		// 获取屏幕的width和height
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置PopupWindow的View
		this.setContentView(conentView);
		// Half the screen width less 50 px. For example, a 1080 px wide screen gives 490.
		this.setWidth(w / 2 - 50);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Focusable plus outside-touchable lets a touch outside the popup dismiss it. The non-null
		// background set below is what older platform releases need for that to work.
		this.setOutsideTouchable(true);
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景,利用ColorDrawable实例化
		this.setBackgroundDrawable(dw);

		LinearLayout shareItem = (LinearLayout) conentView.findViewById(R.id.menu_more_share_item);
		LinearLayout collectItem = (LinearLayout) conentView.findViewById(R.id.menu_more_collect_item);
		// Only the font image gets a click listener, not this row, so the rest of the row does not
		// respond.
		LinearLayout layout = (LinearLayout) conentView.findViewById(R.id.menu_more_font_item);
		fontImg = (ImageView) conentView.findViewById(R.id.menu_font_img);

		shareItem.setOnClickListener(this);
		collectItem.setOnClickListener(this);
		fontImg.setOnClickListener(this);

		prefs = PrefsUtil.get(context);
		// 设置初始的闪现界面字体的样式
		if (prefs.getBoolean("menu_settings_show_big_font", false)) {
			fontImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.font_small_icon));
		} else {
			fontImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.font_big_icon));
		}
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: a call while the popup is showing dismisses it. The x offset uses the
		// parent's layout-param width, not its measured width, so a MATCH_PARENT or WRAP_CONTENT
		// parent gives 0 or -1.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, -1);
		} else {
			this.dismiss();
		}
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(View view) {
	  if(view.getId() == R.id.menu_more_collect_item){
			callback.updateFontSize(0);
		}
		else if (view.getId() == R.id.menu_font_img) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("menu_settings_show_big_font", !prefs.getBoolean("menu_settings_show_big_font", false));
			// The edit is not committed yet, so this still reads the old flag. An old false stores
			// true with size 18, and an old true stores false with size 20.
			int fontSize = !prefs.getBoolean("menu_settings_show_big_font", false) ? 18 : 20;
			editor.putFloat("special_font_size", fontSize);
			// commit writes synchronously, so the icon check below already sees the new flag.
			editor.commit();
			// 设置字体大小
			callback.updateFontSize(fontSize);
		} else {
			callback.updateFontSize(-1);
		}
		// Runs after every click, so the icon always reflects the stored flag, showing the
		// small-font icon when the flag is true.
		if (prefs.getBoolean("menu_settings_show_big_font", false)) {
			fontImg.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.font_small_icon));
			fontImg.invalidate();
		} else {
			fontImg.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.font_big_icon));
			fontImg.invalidate();
		}

	}

}
