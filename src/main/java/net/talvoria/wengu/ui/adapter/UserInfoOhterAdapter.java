/*
 * Shows four fixed contact rows (phone, email, qq, weixin) for one User in a list. The constructor
 * stores the activity and the user, then fills the key list in that order. getCount and getItem
 * read from that list. getView inflates a new row or reuses one, picks the icon, title and value
 * text by matching the row's key, and hides the divider on the last row. The user object is read
 * on each getView call, so changes to it appear the next time the list redraws.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvoria.wengu.R;
import net.talvoria.wengu.bean.User;

public class UserInfoOhterAdapter extends BaseAdapter {

	 private Activity mActivity;
	 /**
	  * Row keys. Their order sets the row order, and getView matches on these exact strings. A new
	  * key needs its own branch there, or its row keeps whatever the recycled view last showed.
	  */
	 private ArrayList<String> mDatas=new ArrayList<String>();
	 private User userInfo;
	 
	public UserInfoOhterAdapter(Activity activity,User data){
		 mActivity=activity;
         userInfo=data;
		 Log.v("hy", "userInfo-------------->"+userInfo);

		 this.mDatas.add("phone");
		 this.mDatas.add("email");
		 this.mDatas.add("qq");
		 this.mDatas.add("weixin");
	 }


	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id because the key list is fixed once the constructor
		// finishes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHodler hodelr;
		// A row is inflated only when no recycled view is passed in, and its four child views are
		// cached in the tag to avoid repeated findViewById calls. Any recycled view must therefore
		// carry a ViewHodler tag.
		if(convertView==null){
			hodelr=new ViewHodler();
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.userinfo_listview_item_view, null);
			hodelr.icon=(ImageView)convertView.findViewById(R.id.action_icon);
			hodelr.title=(TextView)convertView.findViewById(R.id.action_title);
			hodelr.actionInfo=(TextView)convertView.findViewById(R.id.action_info_text);
			hodelr.dirve=(TextView)convertView.findViewById(R.id.drive_line);
			convertView.setTag(hodelr);
		}else{
			hodelr=(ViewHodler)convertView.getTag();
		}
		if(mDatas.get(position).equals("phone")){
			hodelr.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.user_phone_icon));
			hodelr.title.setText(mActivity.getResources().getString(R.string.userinfo_activity_phone_num_text));
			// A null or empty value shows a prompt string instead of the value; for example, a
			// phone number of "" shows the userinfo_activity_bangding_phone text. The same check
			// repeats for each key.
			if(userInfo.getPhoneNum()!=null&&!userInfo.getPhoneNum().equals("")){
  				hodelr.actionInfo.setText(userInfo.getPhoneNum());
 			}else{
 				hodelr.actionInfo.setText(mActivity.getResources().getString(R.string.userinfo_activity_bangding_phone));
 			}
		}else if(mDatas.get(position).equals("email")){
			hodelr.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.user_email_icon));
			hodelr.title.setText(mActivity.getResources().getString(R.string.userinfo_activity_email_text));
			if(userInfo.getEmail()!=null&&!userInfo.getEmail().equals("")){
  				hodelr.actionInfo.setText(userInfo.getEmail());
 			}else{
 				hodelr.actionInfo.setText(mActivity.getResources().getString(R.string.userinfo_activity_bangding_email));
 			}		}else if(mDatas.get(position).equals("qq")){
			hodelr.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.user_qq_icon));
			hodelr.title.setText(mActivity.getResources().getString(R.string.userinfo_activity_qq_text));
			if(userInfo.getQq()!=null&&!userInfo.getQq().equals("")){
  				hodelr.actionInfo.setText(userInfo.getQq());
 			}else{
 				hodelr.actionInfo.setText(mActivity.getResources().getString(R.string.userinfo_activity_bangding_qq));
 			}		}else if(mDatas.get(position).equals("weixin")){
			hodelr.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.user_weixin_icon));
			hodelr.title.setText(mActivity.getResources().getString(R.string.userinfo_activity_weixin_text));
			if(userInfo.getWeixin()!=null&&!userInfo.getWeixin().equals("")){
  				hodelr.actionInfo.setText(userInfo.getWeixin());
 			}else{
 				hodelr.actionInfo.setText(mActivity.getResources().getString(R.string.userinfo_activity_bangding_weixin));
 			}		}
		
		// With four keys, only position 3 hides its divider. The else branch is needed because a
		// view recycled from the last row would otherwise keep its divider invisible.
		if(position==mDatas.size()-1){
			hodelr.dirve.setVisibility(View.INVISIBLE);
		}else{
			hodelr.dirve.setVisibility(View.VISIBLE);
		}
	   return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row can skip the lookups.
	 */
	public class ViewHodler{
      private ImageView icon;
      private TextView title;
      private TextView actionInfo;
      private TextView dirve;
	}
}
