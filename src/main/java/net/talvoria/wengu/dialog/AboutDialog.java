/*
 * Builds a small about menu as a CustomAlertDialog and routes its four rows. Three rows start
 * screens, and the update row is handed to a listener the caller supplies. createAboutDialog must
 * run first, because it creates the dialog and finds the views that onClick and showVersionName
 * use. Each handled click dismisses the dialog after acting.
 */
package net.talvoria.wengu.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.talvoria.wengu.R;
import net.talvoria.wengu.model.SplashModel;
import net.talvoria.wengu.my.AboutActivity;
import net.talvoria.wengu.my.OpinionActivity;
import net.talvoria.wengu.my.RiskTipActivity;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.customview.CustomAlertDialog;

public class AboutDialog implements View.OnClickListener {

	private Context mContext;
	private TextView versionText;
	private RelativeLayout aboutLayout, updateLayout, riskTipLayout, opinionLayout;
	private AsyncTask<Integer, Integer, SplashModel> asyncTask;
	private CustomAlertDialog alertDialog;

	private DialogItemClike itemclike;

	public AboutDialog(Context context) {
		this.mContext = context;
	}

	/**
	 * The title feature is requested before show() and the layout is set on the window afterwards.
	 * The window background is replaced with a fully transparent colour, so only the layout's own
	 * drawing shows.
	 */
	public CustomAlertDialog createAboutDialog() {
		alertDialog = new CustomAlertDialog(mContext);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();

		Window window = alertDialog.getWindow();
		ColorDrawable c = new ColorDrawable(Color.parseColor("#00000000"));
		window.setBackgroundDrawable(c);
		window.setContentView(R.layout.about_dialog_view);

		aboutLayout = (RelativeLayout) window.findViewById(R.id.about_layout);
		updateLayout = (RelativeLayout) window.findViewById(R.id.update_layout);
		riskTipLayout = (RelativeLayout) window.findViewById(R.id.risk_tip_layout);
		opinionLayout = (RelativeLayout) window.findViewById(R.id.opinion_layout);
		versionText = (TextView) window.findViewById(R.id.update_version);
		
		aboutLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		riskTipLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		
		showVersionName();
		return alertDialog;
	}

	public void setDialogItemClike(DialogItemClike dic) {
		this.itemclike = dic;
	}

	/**
	 * An exception from reading the version name is only logged, and the text view keeps whatever
	 * the layout gave it.
	 */
	public void showVersionName() {
		try {
			versionText.setText(Util.getVersionName(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_layout:
				Intent aboutIntent = new Intent(mContext, AboutActivity.class);
				mContext.startActivity(aboutIntent);
				alertDialog.dismiss();
				break;
            // This row opens no screen. It passes index 2 to the listener if one was set, and the
            // dialog closes either way.
            case R.id.update_layout:
                if (null != itemclike) {
                    itemclike.itemclike(2);
                }
                alertDialog.dismiss();
                break;
            case R.id.risk_tip_layout:
				Intent riskTipIntent = new Intent(mContext, RiskTipActivity.class);
				mContext.startActivity(riskTipIntent);
				alertDialog.dismiss();
				break;
			case R.id.opinion_layout:
				Intent opinionIntent = new Intent(mContext, OpinionActivity.class);
				mContext.startActivity(opinionIntent);
				alertDialog.dismiss();
				break;
			default:
				break;
		}
	}

    public interface DialogItemClike {
        void itemclike(int index);
    }
}
