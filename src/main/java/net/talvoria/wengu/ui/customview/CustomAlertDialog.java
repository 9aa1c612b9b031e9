/*
 * Builds an AlertDialog that swaps the platform layout for R.layout.alert_dialog_view. Builder
 * collects a title, a message, a second message, an icon flag, a text color and two button texts
 * with listeners. createDialog shows the dialog, installs the layout, and then showView hides
 * every part left unset. A button click runs its listener, if one was given, and then dismisses
 * the dialog. The other create methods hand off to separate dialog classes with only the builder's
 * context, plus the title for the system settings dialog. When a dialog stops, it passes Util a
 * push flag derived from a stored preference.
 */
package net.talvoria.wengu.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import net.talvoria.wengu.R;
import net.talvoria.wengu.dialog.AboutDialog;
import net.talvoria.wengu.dialog.NotificationDialog;
import net.talvoria.wengu.dialog.RecommendDialog;
import net.talvoria.wengu.dialog.SystemDialog;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;

/**
 * 自定义弹出窗体
 */
public class CustomAlertDialog extends AlertDialog {

	/**
	 * Static, so one value is shared by every instance. Builder.setCancelable is the only writer
	 * in this class, and the dialog itself never consults it.
	 */
	public static boolean isShow = false;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	public CustomAlertDialog( Context context )
	{
		super( context );
	}

	@Override
	public void show()
	{
		super.show();
	}
	
	
	
	@Override
	protected void onStop() {
		// Runs each time the dialog stops, before the base onStop. The stored
		// special_message_notification_setting is inverted into an int: a false or missing
		// preference sends 1, and true sends 0.
		Util.settingIsPush(!PrefsUtil.get(getContext()).getBoolean("special_message_notification_setting", false) ? 1 : 0, getContext());
		super.onStop();
	}



	/**
	 * Setters return the builder for chaining, except setCancelable. The view fields stay null
	 * until createDialog looks them up, so showView is valid only after that.
	 */
	public static class Builder
	{
		private SharedPreferences prefs;
		private Context context;
		/**
		 * Looked up from the dialog window in createDialog. Each createDialog call overwrites them
		 * with the newest dialog's views, so one builder tracks only its last dialog.
		 */
		private TextView titleView, messageView, drive1, sureView, cancelView, massage2;
		private ImageView errorTipImg;

		// 提示框标题
		private String title = null;
		// 提示框消息
		private String message = null;
		// 提示框确定按钮
		private String positiveButtonText;
		// 提示框取消按钮
		private String negativeButtonText;
		
		/**
		 * Shown only when showMessage2 is true. It defaults to an empty string rather than null.
		 */
		private String message2content = "";
		/**
		 * -1 means no color was set, which leaves the layout's own message color. Any other value
		 * goes straight to setTextColor as a color int.
		 */
		private int colorid = -1;
		private boolean showErrorTip = false, showMessage2 = false;
		// 提示框确定按钮点击事件
		DialogInterface.OnClickListener positiveButtonClickListener;
		// 提示框取消按钮点击事件
		DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * Builder类中的参数Context主要用来构建布局对象
		 * 
		 * @param context
		 */
		public Builder( Context context )
		{
			this.context = context;
			prefs = PrefsUtil.get(context);
		}

		/**
		 * 初始化时,设置提示框的内容
		 * 
		 * @param message
		 */
		public Builder setMessage( String message )
		{
			this.message = message;
			return this;
		}

		public Builder setMessage( int message )
		{
			// getText returns a CharSequence, and the cast to String requires the string resource
			// to carry no styling; the same holds for the other int setters.
			this.message = (String) context.getText( message );
			return this;
		}

		/**
		 * 设置提示框标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle( int title )
		{
			this.title = (String) context.getText( title );
			return this;
		}

		public Builder setTitle( String title )
		{
			this.title = title;
			return this;
		}

		/**
		 * 设置提示框标题前的小图标
		 * 
		 * @param isShow
		 * @return
		 */
		public Builder showErrorTipIcon( boolean isShow )
		{
			this.showErrorTip = isShow;
			return this;
		}

		/**
		 * 确定按钮参数为int
		 * 
		 * @param positiveButtonText
		 * @param onClickListener
		 * @return
		 */
		public Builder setPositiveButton( int positiveButtonText, DialogInterface.OnClickListener onClickListener )
		{
			this.positiveButtonText = (String) context.getText( positiveButtonText );
			// 设置确定按钮的点击事件
			this.positiveButtonClickListener = onClickListener;
			return this;
		}

		/**
		 * 设置提示框正文文本颜色
		 * @param colorid
		 * @return
		 */
		public Builder setMessageTextColor(int colorid){
			this.colorid = colorid;
			return this;
		}
		/**
		 * 确定按钮参数为String
		 * 
		 * @param positiveButtonText
		 * @param onClickListener
		 * @return
		 */
		public Builder setPositiveButton( String positiveButtonText, DialogInterface.OnClickListener onClickListener )
		{
			this.positiveButtonText = positiveButtonText;
			// 设置确定按钮的点击事件
			this.positiveButtonClickListener = onClickListener;
			return this;
		}
		
		/**
		 * 设置静态标志isShow并返回其值
		 */
		public boolean setCancelable(boolean cancelable ){
			// Returns the boolean rather than the Builder, so it ends a chain. It writes the
			// class-wide CustomAlertDialog.isShow and does not change whether the created dialog
			// can be cancelled.
			isShow = cancelable;
			return isShow;
		}

		/**
		 * 设置第2个消息的可见性
		 * @return
		 */
		public Builder setShowMsg2(boolean show){
			this.showMessage2 = show;
			return this;
		}
		
		/**
		 * 取消按钮参数为int
		 * 
		 * @param negativeButtonText
		 * @param onClickListener
		 * @return
		 */
		public Builder setNegativeButton( int negativeButtonText, DialogInterface.OnClickListener onClickListener )
		{
			this.negativeButtonText = (String) context.getText( negativeButtonText );
			// 设置取消按钮的点击事件
			this.negativeButtonClickListener = onClickListener;
			return this;
		}

		/**
		 * 取消按钮参数为String
		 * 
		 * @param negativeButtonText
		 * @param onClickListener
		 * @return
		 */
		public Builder setNegativeButton( String negativeButtonText, DialogInterface.OnClickListener onClickListener )
		{
			this.negativeButtonText = negativeButtonText;
			// 设置取消按钮的点击事件
			this.negativeButtonClickListener = onClickListener;
			return this;
		}
		
		/**
		 * 设置第2个消息的提示消息
		 */
		public Builder setMessage2Content(String content){
			this.message2content = content;
			return this;
		}
		/**
		 * 根据设置的提示框属性创建提示框
		 * 
		 * @return
		 */
		public CustomAlertDialog createDialog()
		{
			// Each call creates and shows a new dialog, so calling it twice shows two dialogs.
			final CustomAlertDialog alertDialog = new CustomAlertDialog( context );
			// 这里必须先调用show方法,再设置窗体内容
			alertDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			// The feature request must come before any content is installed, which is why it
			// precedes show. Showing runs AlertDialog's onCreate, which installs its standard
			// layout, so the custom content view set afterwards replaces that layout instead of
			// being replaced by it.
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// Fully transparent, so the window draws no frame behind the custom layout's own
			// background.
			ColorDrawable c = new ColorDrawable( Color.parseColor( "#00000000" ) );
			window.setBackgroundDrawable( c );
			window.setContentView( R.layout.alert_dialog_view );
			titleView = (TextView) window.findViewById( R.id.dialog_title );
			messageView = (TextView) window.findViewById( R.id.dialog_message );
			drive1 = (TextView) window.findViewById( R.id.dialog_line1 );
			sureView = (TextView) window.findViewById( R.id.dialog_sure );
			cancelView = (TextView) window.findViewById( R.id.dialog_cancel );
			errorTipImg = (ImageView) window.findViewById( R.id.dialog_title_img );
			massage2 = (TextView) window.findViewById( R.id.dialog_message2 );
			// Text and visibility are applied once, here. Setter calls made on the builder later
			// do not reach a dialog that already exists.
			showView();
			// 设置确定按钮点击事件,如果设置了确定按钮的前提下,如果自己没有实现它的监听器,那么直接点击就让对话框消失
			if ( positiveButtonClickListener != null )
			{
				sureView.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v )
					{
						// Listener first, then dismiss. The callback sees the dialog still
						// showing, and the dialog closes after it whatever the callback does.
						positiveButtonClickListener.onClick( alertDialog, DialogInterface.BUTTON_POSITIVE );
						alertDialog.dismiss();
					}
				} );
			}
			else
			{
				sureView.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v )
					{
						alertDialog.dismiss();
					}
				} );
			}
			if ( negativeButtonClickListener != null )
			{
				cancelView.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v )
					{
						// Same order as the positive button: the callback gets BUTTON_NEGATIVE,
						// then the dialog is dismissed.
						negativeButtonClickListener.onClick( alertDialog, DialogInterface.BUTTON_NEGATIVE );
						alertDialog.dismiss();
					}
				} );
			}
			else
			{
				cancelView.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v )
					{
						alertDialog.dismiss();
					}

				} );
			}
			// The returned dialog is already showing.
			return alertDialog;
		}

		/**
		 * 根据是否设置了提示标题，提示正文，确定，取消控制其可见性
		 */
		public void showView()
		{
			// 标题
			if ( this.title != null && (!this.title.equals( "" )) )
			{
				titleView.setText( this.title );
			}
			else
			{
				// An empty string counts as unset, the same as null. For example, setTitle("")
				// removes the title view.
				titleView.setVisibility( View.GONE );
			}

			// 标题前面的小图标
			if ( showErrorTip )
			{
				errorTipImg.setVisibility( View.VISIBLE );
			}
			else
			{
				errorTipImg.setVisibility( View.GONE );
			}
			// 确定文本
			if ( this.positiveButtonText != null && (!this.positiveButtonText.equals( "" )) )
			{
				sureView.setText( positiveButtonText );
			}
			else
			{
				// Buttons hidden here still carry the click listeners createDialog attaches, but a
				// gone view receives no clicks.
				sureView.setVisibility( View.GONE );
			}

			// 取消文本
			if ( this.negativeButtonText != null && (!this.negativeButtonText.equals( "" )) )
			{
				cancelView.setText( negativeButtonText );
			}
			else
			{
				cancelView.setVisibility( View.GONE );
			}
			
			// Only the flag decides. A true flag with no content set shows an empty second
			// message.
			if(this.showMessage2){
				massage2.setVisibility( View.VISIBLE );
				massage2.setText( this.message2content);
			}
			else{
				massage2.setVisibility( View.GONE );
			}

			// 提示消息
			if ( this.message != null && (!this.message.equals( "" )) )
			{
				messageView.setText( this.message );
			}
			else
			{
				// The divider is hidden together with the message, so a dialog with only a title
				// and buttons has no separator line.
				messageView.setVisibility( View.GONE );
				drive1.setVisibility( View.GONE );
			}
			
			// Applied even when the message view has just been hidden.
			if(this.colorid != -1){
				messageView.setTextColor(this.colorid);
			}

		}

		/**
		 * 创建系统设置的提示框
		 * 
		 * @param listener
		 * @return
		 */
		public CustomAlertDialog createSystemSettingsDialog( SystemDialog.LoginOutListener listener )
		{
			// Only the title and the context reach SystemDialog. The message, buttons and other
			// builder settings are not passed.
			SystemDialog systemDialog = new SystemDialog();
			return systemDialog.createSystemSettingsDialog( context, this.title, listener );
		}

		/**
		 * 创建通知设置的提示框
		 * 
		 * @return
		 */
		public CustomAlertDialog createNotificationDialog()
		{
			// Uses only the builder's context; every other builder setting is ignored, as in the
			// about and recommend variants.
			NotificationDialog notificationDialog = new NotificationDialog( context );
			return notificationDialog.createNotificationDialog();
		}
		
		/**
		 * 创建关于的提示框
		 * 
		 * @param itemClike
		 * @return
		 */
		public CustomAlertDialog createAboutDialog(AboutDialog.DialogItemClike itemClike)
		{
			// The item callback is set before createAboutDialog builds the dialog.
			AboutDialog aboutDialog = new AboutDialog(context);
			aboutDialog.setDialogItemClike(itemClike);
			return aboutDialog.createAboutDialog();
		}
		
		/**
		 * 创建推荐的提示框
		 * 
		 * @return
		 */
		public CustomAlertDialog createRecommendDialog()
		{
			RecommendDialog recommendDialog = new RecommendDialog(context);
			return recommendDialog.createRecommendDialog();
		}
		
	}
}
