/*
 * Drives the fixed menu list on the user's own page. Five string keys added in the constructor
 * decide each row's icon and title through a chain of equals checks in getView. The QA row also
 * reads the push_question preference to show or hide its message badge, and the last row hides its
 * divider line. Rows are reused through a ViewHodler kept in each view's tag.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvoria.wengu.R;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class MyAdapter extends BaseAdapter {
	// 上下文
	private Activity mActivity;
	/**
	 * The preferences handle is obtained once through PrefsUtil. getView reads push_question from
	 * it each time the QA row is bound, so a changed flag shows only after the list redraws.
	 */
	private SharedPreferences sp;
	private ArrayList<String> mDatas = new ArrayList<String>();

	public MyAdapter(Activity activity) {
		this.mActivity = activity;
		sp = PrefsUtil.get(mActivity);
		// getView matches these keys by string. Their order here is the display order, and the
		// last one added gets no divider.
		mDatas.add("QA");
		mDatas.add("share");
		mDatas.add("settings");
		mDatas.add("recommend");
		mDatas.add("about");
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// A new row is inflated once and its four views are cached in the holder; recycled rows
		// take the holder from the tag.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.my_fragment_listview_item_view, null);
			hodler.icon = (ImageView) convertView.findViewById(R.id.action_icon);
			hodler.title = (TextView) convertView.findViewById(R.id.action_title);
			hodler.dirve = (TextView) convertView.findViewById(R.id.drive_line);
			hodler.message_tips_icon = (ImageView) convertView.findViewById(R.id.message_tips);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// 根据position获取数据并显示
		if (mDatas.get(position).equals("QA")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_qa_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.my_fragment_action_qa_text));
			// Defaults to false, so the badge stays hidden when no value is stored.
			boolean isPush = sp.getBoolean("push_question", false);
			if(isPush){
				hodler.message_tips_icon.setVisibility(View.VISIBLE);
			}else{
				hodler.message_tips_icon.setVisibility(View.GONE);
			}
		}else if (mDatas.get(position).equals("share")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_share_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.my_fragment_action_share_text));
		}else if (mDatas.get(position).equals("settings")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_settings_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.my_fragment_action_settings_text));
		}else if (mDatas.get(position).equals("notification")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_notification_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.my_fragment_action_notification_text));
		}else if (mDatas.get(position).equals("recommend")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_recommend_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.my_fragment_action_recommend_text));
		}else if (mDatas.get(position).equals("about")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_about_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.my_fragment_action_about_text));
		}else if (mDatas.get(position).equals("softcenter")) {
			hodler.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_recommend_icon));
			hodler.title.setText(mActivity.getResources().getString(R.string.my_fragment_action_softcenter_text));
		}
		// With five keys, only position 4 hides the divider. Both branches set visibility because
		// a recycled last row may be rebound at another position.
		if (position == mDatas.size()-1) {
			hodler.dirve.setVisibility(View.INVISIBLE);
		}else{
			hodler.dirve.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// 缓存
	public class ViewHodler {
		private ImageView icon;
		private TextView title;
		private TextView dirve;
		private ImageView message_tips_icon;
	}
}
