/*
 * Builds a fixed three-row settings list for a User: display name, change avatar and change
 * password. Rows are keyed by string constants added in the constructor, and getView picks the
 * icon, title and info text by matching the key. Adding a row therefore means adding both a key
 * and a matching branch.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvoria.wengu.R;
import net.talvoria.wengu.bean.User;

public class UserInfoAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * The order in which the keys are added below is the row order on screen.
	 */
	private ArrayList<String> mDatas = new ArrayList<String>();
	private User userInfo ; 
	/**
	 * data must not be null, because the display_name row reads from it on every bind.
	 */
	public UserInfoAdapter(Activity activity,User data){
		this.mActivity = activity;
		this.userInfo = data;
		mDatas.add("display_name");
		mDatas.add("change_avatar");
		mDatas.add("change_password");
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.userinfo_listview_item_view, null);
			hodler.icon = (ImageView) convertView.findViewById(R.id.action_icon);
			hodler.title = (TextView) convertView.findViewById(R.id.action_title);
			hodler.actionInfo = (TextView) convertView.findViewById(R.id.action_info_text);
			hodler.dirve = (TextView) convertView.findViewById(R.id.drive_line);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler)convertView.getTag();
		}
		if (mDatas.get(position).equals("display_name")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.user_displyname_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.userinfo_activity_display_name_text));
			// A null or empty display name falls back to getUserName.
			if (userInfo.getUserDisplayName()!=null && !userInfo.getUserDisplayName().equals("")) {
				hodler.actionInfo.setText(userInfo.getUserDisplayName());
			}else {
				hodler.actionInfo.setText(userInfo.getUserName());
			}
		}else if (mDatas.get(position).equals("change_avatar")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.user_change_avatar_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.userinfo_activity_change_avatar_text));
			// The avatar and password rows clear the info text, so a recycled view does not keep
			// the name from the display_name row.
			hodler.actionInfo.setText("");
		}else if (mDatas.get(position).equals("change_password")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.user_change_password_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.userinfo_activity_change_password_text));
			hodler.actionInfo.setText("");
		}
		if (position ==(mDatas.size()-1)) {//最后一个没有下划线
			// INVISIBLE keeps the divider's space, so the last row stays the same height as the
			// others; the else branch restores the divider on views recycled from the last
			// position.
			hodler.dirve.setVisibility(View.INVISIBLE);
		}else {
			hodler.dirve.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHodler{
		private ImageView icon;
		private TextView title;
		private TextView actionInfo;
		private TextView dirve;
	}

}
