/*
 * Static helpers that each build and show one dialog for an Activity and wire its buttons to a
 * callback or to a fixed action. Error notices all go through showError, which keeps one title, an
 * error icon and a single confirm button. The stock editor and the pick list use the platform
 * AlertDialog directly. Nothing is kept between calls.
 */
package net.talvoria.wengu.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.talvoria.wengu.bean.ChooseExpert;
import net.talvoria.wengu.bean.QuickQuestion;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.customview.CustomAlertDialog;
import net.talvoria.wengu.userinfo.useraction.LoginActivity;

/**
 * Opens the app's dialogs. Notices and confirmations use CustomAlertDialog (alert_dialog_view);
 * the settings, about and recommend dialogs are the existing dialog classes.
 */
public class DialogUtil {

	/**
	 * The settings dialog takes the cache size as its title: the downloaded pictures, in KB.
	 */
	public static void showSystemDialog(Activity activity, SystemDialog.LoginOutListener listener) {
		// The sum is a long so that many large files cannot overflow it; integer division floors,
		// so 1500 bytes shows as "1KB" and anything under 1024 bytes as "0KB".
		long size = 0;
		for (File file : CacheUtil.imageFiles()) {
			size += file.length();
		}
		new CustomAlertDialog.Builder(activity).setTitle(size / 1024 + "KB").createSystemSettingsDialog(listener);
	}

	public static void showAboutDialog(Activity activity, AboutDialog.DialogItemClike itemClike) {
		new CustomAlertDialog.Builder(activity).createAboutDialog(itemClike);
	}

	public static void showRecommendDialog(Activity activity) {
		new CustomAlertDialog.Builder(activity).createRecommendDialog();
	}

	/**
	 * Shows the server's update message; confirming downloads apkurl through DownloadService.
	 */
	public static void showVersionUpdateDialog(final Activity activity, final String apkurl, String message) {
		// The later button has a null listener, so it only closes the dialog.
		new CustomAlertDialog.Builder(activity).setTitle("发现新版本").setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.updateDownLoad(activity, apkurl);
					}
				}).setNegativeButton("以后再说", null).createDialog();
	}

	/**
	 * Two inputs prefilled with the current share count and cost price. Confirming hands both
	 * trimmed texts to the callback, empty or not.
	 */
	public static void showEditStockDialog(Activity activity, final StockEditCallBack callBack, String currentNum, String currentPrice) {
		// Both fields are stacked in one vertical layout, because a dialog takes a single view.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText numEdit = new EditText(activity);
		numEdit.setHint("持股数量");
		// A number-only keyboard for the share count; the price field adds the decimal flag so
		// that "12.5" can be typed.
		numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		numEdit.setText(currentNum);
		final EditText priceEdit = new EditText(activity);
		priceEdit.setHint("成本价");
		priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		priceEdit.setText(currentPrice);
		layout.addView(numEdit);
		layout.addView(priceEdit);
		new AlertDialog.Builder(activity).setTitle("编辑持仓").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The texts are read when confirm is pressed, so the callback sees the
						// edits made in the dialog; checking them is left to the callback.
						callBack.editCallback(numEdit.getText().toString().trim(), priceEdit.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void showEditErrorDialog(Activity activity) {
		showError(activity, "持股数量和成本价不能为空");
	}

	public static void showSearchErrorDialog(Activity activity) {
		showError(activity, "请输入搜索内容");
	}

	public static void submitQuestionErrorDialog(Activity activity) {
		showError(activity, "操作失败，请稍后再试");
	}

	/**
	 * Shown for the server's result code 4.
	 */
	public static void submitQuestionErrorDialog1(Activity activity) {
		showError(activity, "服务器繁忙，请稍后再试");
	}

	/**
	 * Asks an anonymous user to log in after a question was sent. Either answer closes the
	 * question screen.
	 */
	public static void userRegisterRDialog(final Activity activity) {
		new CustomAlertDialog.Builder(activity).setTitle("提问成功")
				.setMessage("登录后可以随时查看回复，现在去登录吗？")
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish after startActivity closes the question screen behind the login
						// screen, so going back from login does not return to it.
						activity.startActivity(new Intent(activity, LoginActivity.class));
						activity.finish();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).createDialog();
	}

	public static void clearQuestionDialog(Activity activity, final ClearQuestionAction action) {
		new CustomAlertDialog.Builder(activity).setTitle("提示").setMessage("确定要清空全部记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only confirm clears anything; cancel has no listener and just closes the
						// dialog.
						action.clear();
					}
				}).setNegativeButton("取消", null).createDialog();
	}

	/**
	 * Pick list of the advisers (isExpert) or the quick questions cached at start. An adviser
	 * goes into label by name and into target's hint by id, which is what the question is sent
	 * with; a quick question goes into target as text.
	 */
	public static void showQuestionDialog(Activity activity, final boolean isExpert, final TextView label,
			final List<QuickQuestion> questions, final List<ChooseExpert> experts, final EditText target) {
		// Only the list for the chosen mode is read, so the other may be null, but the chosen one
		// must not be.
		int size = isExpert ? experts.size() : questions.size();
		String[] items = new String[size];
		for (int i = 0; i < size; i++) {
			// items[i] matches index i of the source list, which lets onClick use which directly
			// as a list index.
			items[i] = isExpert ? experts.get(i).getName() : questions.get(i).getCommonquestion();
		}
		new AlertDialog.Builder(activity).setTitle(isExpert ? "选择投资顾问" : "快捷提问")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isExpert) {
							label.setText(experts.get(which).getName());
							// Setting the hint rather than the text leaves any question already
							// typed in place.
							target.setHint(experts.get(which).getId());
						} else {
							String text = questions.get(which).getCommonquestion();
							target.setText(text);
							// Moves the cursor to the end of the inserted text, for example to 12
							// for a 12-character question.
							target.setSelection(text.length());
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void showError(Activity activity, String message) {
		// Every error notice shares this title, the error icon and one button that only closes the
		// dialog.
		new CustomAlertDialog.Builder(activity).setTitle("提示").showErrorTipIcon(true)
				.setMessage(message).setPositiveButton("确定", null).createDialog();
	}

	public interface ClearQuestionAction {
		void clear();
	}

	public interface StockEditCallBack {
		void editCallback(String stockNum, String stockPrice);
	}
}
