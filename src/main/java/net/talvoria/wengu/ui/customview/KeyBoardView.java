/*
 * Popup keyboard for entering stock codes into one EditText. The constructor builds rows of
 * buttons from the KEYS table and tags each button with its key. onClick reads the tag: command
 * keys edit, clear or hide, and every other key replaces the current selection with its text. Only
 * the OK key reaches the listener, and it does not close the popup.
 */
package net.talvoria.wengu.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 股票代码键盘：数字、常用代码前缀、删除、清空、隐藏、切换系统键盘（ABC）和确定。
 * 按键直接写入构造时给的输入框。
 */
public class KeyBoardView extends PopupWindow implements View.OnClickListener {

	private static final String KEY_DELETE = "删除";
	private static final String KEY_CLEAR = "清空";
	private static final String KEY_HIDE = "隐藏";
	private static final String KEY_ABC = "ABC";
	private static final String KEY_OK = "确定";

	/**
	 * Four rows of keys; the last row has four keys, so the OK key gets weight 2 to fill the same
	 * five units of width.
	 */
	private static final String[][] KEYS = {
			{ "600", "1", "2", "3", KEY_DELETE },
			{ "000", "4", "5", "6", KEY_CLEAR },
			{ "300", "7", "8", "9", KEY_ABC },
			{ "002", KEY_HIDE, "0", KEY_OK } };

	private final Activity mActivity;
	private final EditText mEditText;
	private KeyBoardListener mListener;

	public KeyBoardView(Activity activity, EditText editText) {
		super(activity);
		mActivity = activity;
		mEditText = editText;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		for (String[] row : KEYS) {
			LinearLayout line = new LinearLayout(activity);
			for (String key : row) {
				Button button = new Button(activity);
				button.setText(key);
				// onClick identifies keys by this tag.
				button.setTag(key);
				button.setTextColor(Color.WHITE);
				button.setBackgroundColor(Color.DKGRAY);
				button.setOnClickListener(this);
				// Zero width with weights splits each row's width by weight.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, KEY_OK.equals(key) ? 2 : 1);
				lp.setMargins(1, 1, 1, 1);
				line.addView(button, lp);
			}
			root.addView(line);
		}
		setContentView(root);
	}

	public void setKeyBoardListener(KeyBoardListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		Editable text = mEditText.getText();
		// 没有光标时写在末尾
		int start = mEditText.getSelectionStart() < 0 ? text.length() : mEditText.getSelectionStart();
		// With no selection end, the range collapses to the insertion point.
		int end = mEditText.getSelectionEnd() < 0 ? start : mEditText.getSelectionEnd();
		if (KEY_DELETE.equals(key)) {
			if (start != end) {
				// min and max handle a selection made backwards, where start is after end.
				text.delete(Math.min(start, end), Math.max(start, end));
			} else if (start > 0) {
				// Acts as backspace: removes the character before the cursor, and nothing at the
				// very start.
				text.delete(start - 1, start);
			}
		} else if (KEY_CLEAR.equals(key)) {
			text.clear();
		} else if (KEY_HIDE.equals(key)) {
			dismiss();
		} else if (KEY_ABC.equals(key)) {
			// 切换到系统键盘
			dismiss();
			// The popup is closed first, then focus and the system keyboard go to the same field.
			mEditText.requestFocus();
			((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(mEditText, 0);
		} else if (KEY_OK.equals(key)) {
			if (mListener != null) {
				mListener.keyBoardOk();
			}
		} else {
			// Multi-digit keys insert their whole text. Example: "12" with the cursor after "1"
			// plus key "600" gives "16002".
			text.replace(Math.min(start, end), Math.max(start, end), key);
		}
	}

	/**
	 * 点“确定”时回调
	 */
	public interface KeyBoardListener {
		void keyBoardOk();
	}
}
