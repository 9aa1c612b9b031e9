/*
 * Dialog with only a centered spinner, built in code with no layout file.
 */
package net.talvoria.wengu.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 加载中对话框：只显示一个转动的进度圈，用于网络请求期间。
 */
public class HKDialogLoading extends Dialog {

	public HKDialogLoading(Context context, int themeResId) {
		super(context, themeResId);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		// 16 dp in pixels; example: density 2 gives 32 px.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		setContentView(layout);
		// Touching outside does not close it; Dialog's default still lets the back key cancel it.
		setCanceledOnTouchOutside(false);
	}
}
