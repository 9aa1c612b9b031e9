/*
 * Turns a numeric result code into a UI reaction. Codes 1, 6 and 10 call the Invalid callback with
 * true, 4 opens the question-error dialog, and 5 and 2 show a short toast. Any other code does
 * nothing.
 */
package net.talvoria.wengu.tools.util;

import android.app.Activity;
import android.widget.Toast;

import net.talvoria.wengu.dialog.DialogUtil;

public class VerifiBackCodeUtils {

    private Activity activity;
    public static final int BACK_SUCCESS = 1;
    public static final int COMMENT_CODE = 2;
    public static final int QUESTION_EROO = 4;
    public static final int VERIFI_CODE = 5; //验证码错误


    /**
     * Stores the activity before the switch, because showToast reads it from the field rather than
     * from a parameter.
     */
    public void InvalidCode(int codeId, Invalid inv, Activity activity) {
        this.invalid = inv;
        this.activity = activity;
        switch (codeId) {
            case BACK_SUCCESS:
                inv.invalid(true);
                break;
            case QUESTION_EROO:
                DialogUtil.submitQuestionErrorDialog1(activity);
                break;
            case VERIFI_CODE:
                showToast("验证码错误");
                break;
            case COMMENT_CODE:
                showToast("非法输入");
                break;
            case 6:
            case 10:
                inv.invalid(true);
                break;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    private Invalid invalid;


    public interface Invalid {
        void invalid(boolean dialog);
    }

}
