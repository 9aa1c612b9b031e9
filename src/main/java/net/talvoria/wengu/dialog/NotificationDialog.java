/*
 * Shows a dialog of seven notification switches, each tied to its own boolean in the preferences
 * from PrefsUtil. The constructor fetches the preferences and one shared editor,
 * createNotificationDialog inflates the layout and looks up the views, and initView then registers
 * this object as every view's click listener and paints each switch from its stored value. A click
 * in onClick flips the stored boolean, commits it and repaints that one view from the committed
 * value. The "special_message_notification_setting" key is also flipped by SystemDialog, so both
 * dialogs change the same stored flag.
 */
package net.talvoria.wengu.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import net.talvoria.wengu.R;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.ui.customview.CustomAlertDialog;

public class NotificationDialog  implements View.OnClickListener{
		private Context mContext;
		private TextView messageTipButton;
		/**
		 * Created once in the constructor and reused by every toggle; each put is committed
		 * straight away, so no change is left waiting for a later commit.
		 */
		private SharedPreferences.Editor editor;
		private SharedPreferences prefs;
		private ImageView earlyStockImg;
		private ImageView inStockImg;
		private ImageView nightStockImg;
		private TextView optionalSettingButton;
		private ImageView stockIssuesImg;
		private ImageView stockNewsImg;
		public NotificationDialog(Context c) {
			mContext = c;
			prefs =  PrefsUtil.get(mContext);
	        editor =  prefs.edit();
	    	
		}

		/**
		 * Builds, shows and returns the dialog; the view fields stay null until this runs, so
		 * initView and onClick depend on it being called first.
		 */
		public CustomAlertDialog createNotificationDialog() {
			CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
			// A window feature has to be requested before the dialog is shown and its content set,
			// or Android rejects the request.
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// Alpha is zero, so the dialog frame is fully transparent and only the layout's own
			// background is drawn.
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
			window.setBackgroundDrawable(cd);
			// The content is set on the window after show(), so every view lookup below has to
			// come after this line.
			window.setContentView(R.layout.notification_dialog_view);
			
			messageTipButton =(TextView) window.findViewById(R.id.message_setting_tip_button);
			 earlyStockImg = (ImageView) window.findViewById(R.id.early_stock_img);
			 inStockImg = (ImageView) window.findViewById(R.id.in_stock_img);
			 nightStockImg = (ImageView) window.findViewById(R.id.night_stock_img);
			 
			 optionalSettingButton = (TextView) window.findViewById(R.id.optional_setting_tip_button);
			 stockIssuesImg =  (ImageView) window.findViewById(R.id.stock_issues_img);
			 stockNewsImg = (ImageView) window.findViewById(R.id.stock_news_img);
			// Needs all seven fields assigned above; calling it earlier would dereference null
			// views.
			initView();
			return alertDialog;
		}
		
		/**
		 * Registers listeners, then paints each switch; the two TextView switches use the
		 * notification_setting backgrounds and the five ImageView switches use the settings_item
		 * images.
		 */
		public void initView(){
			messageTipButton.setOnClickListener(this);
			earlyStockImg.setOnClickListener(this);
			inStockImg.setOnClickListener(this);
			nightStockImg.setOnClickListener(this);
			optionalSettingButton.setOnClickListener(this);
			stockIssuesImg.setOnClickListener(this);
			stockNewsImg.setOnClickListener(this);
			// A key that was never written reads as false, so on a fresh install every switch
			// starts in its closed look.
			if(prefs.getBoolean("special_message_notification_setting", false)){
				messageTipButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_open_bg));
			}
			else{
				messageTipButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_close_bg));
			}
			
			
			if(prefs.getBoolean("stock_early_news_setting", false))
				earlyStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
			else
				earlyStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
			if(prefs.getBoolean("stock_in_news_setting", false))
				inStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
			else
				inStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
			if(prefs.getBoolean("stock_night_news_setting", false))
				nightStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
			else
				nightStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
			if(prefs.getBoolean("optional_message_notification_setting", false)){
				optionalSettingButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_open_bg));
			}
			else{
				optionalSettingButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_close_bg));
			}
			if(prefs.getBoolean("stock_new_issues_message", false))
				stockIssuesImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
			else
				stockIssuesImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
			
			if(prefs.getBoolean("stock_new_news_message", false))
				stockNewsImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
			else
				stockNewsImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
			
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; an id outside the seven cases matches no branch
			// and nothing is stored.
			switch(v.getId()){
			case R.id.message_setting_tip_button:
                 // Writes the negation of the stored value, e.g. absent or false becomes true; a
                 // second click turns it back to false.
                 editor.putBoolean("special_message_notification_setting",!(prefs.getBoolean("special_message_notification_setting", false)));
                 // commit() writes synchronously, so the getBoolean just below already returns the
                 // new value and the drawable matches what was saved.
                 editor.commit();
                 if(prefs.getBoolean("special_message_notification_setting", false)){
                 	messageTipButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_open_bg));
                 }
                 else{
                 	messageTipButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_close_bg));
                 }
                 // Asks for a redraw so the new background appears at once.
                 messageTipButton.invalidate();
				break;
			case R.id.early_stock_img:
				editor.putBoolean("stock_early_news_setting",!(prefs.getBoolean("stock_early_news_setting", false)));
				editor.commit();
				if(prefs.getBoolean("stock_early_news_setting", false))
					earlyStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
				else
					earlyStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
				earlyStockImg.invalidate();
				break;
			case R.id.in_stock_img:
				editor.putBoolean("stock_in_news_setting",!(prefs.getBoolean("stock_in_news_setting", false)));
				editor.commit();
				if(prefs.getBoolean("stock_in_news_setting", false))
					inStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
				else
					inStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
				inStockImg.invalidate();
				break;
			case R.id.night_stock_img:
				editor.putBoolean("stock_night_news_setting", !(prefs.getBoolean("stock_night_news_setting", false)));
				editor.commit();
				if(prefs.getBoolean("stock_night_news_setting", false))
					nightStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
				else
					nightStockImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
				nightStockImg.invalidate();
				break;
			// Same read, negate, commit and repaint pattern as the first case, on the
			// optional-message key.
			case R.id.optional_setting_tip_button:
	            editor.putBoolean("optional_message_notification_setting",!(prefs.getBoolean("optional_message_notification_setting", false)));
	            editor.commit();
	            if(prefs.getBoolean("optional_message_notification_setting", false)){
	            	optionalSettingButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_open_bg));
	            }
	            else{
	            	optionalSettingButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.notification_setting_close_bg));
	            }
	            optionalSettingButton.invalidate();
				break;
			// This branch and the next use the settings_item open/close images instead of the
			// notification_setting backgrounds.
			case R.id.stock_issues_img:
				editor.putBoolean("stock_new_issues_message", !(prefs.getBoolean("stock_new_issues_message", false)));
				editor.commit();
				if(prefs.getBoolean("stock_new_issues_message", false)){
					stockIssuesImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
				}
				else{
					stockIssuesImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
				}
				stockIssuesImg.invalidate();
			break;
			case R.id.stock_news_img:
				editor.putBoolean("stock_new_news_message", !(prefs.getBoolean("stock_new_news_message", false)));
				editor.commit();
				if(prefs.getBoolean("stock_new_news_message", false))
					stockNewsImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_open_img));
				else
					stockNewsImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.settings_item_close_img));
				stockNewsImg.invalidate();
				break;
				}
			
		}
		

	}
