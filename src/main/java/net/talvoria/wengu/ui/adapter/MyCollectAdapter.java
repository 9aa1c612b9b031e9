/*
 * Lists the user's collected items as rows with a title, a type badge and a creation time, and
 * opens SpecialInfoActivity for the tapped item. addAll appends rows and reset replaces them, and
 * both notify the list. getView reuses row views through a ViewHolder in the view's tag and maps
 * the model's numeric type to a badge text and background.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.model.CollectModel;
import net.talvoria.wengu.special.SpecialInfoActivity;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class MyCollectAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<CollectModel> mDatas = new ArrayList<CollectModel>();
	private ListView listView;
	private SharedPreferences sp;

	public MyCollectAdapter(Activity activity) {
		this.mActivity = activity;
		// The preferences handle obtained here is read inside the row click handler.
		sp = PrefsUtil.get(mActivity);

	}

	public void addAll(List<CollectModel> qms) {
		mDatas.addAll(qms);
		notifyDataSetChanged();
	}

	/**
	 * Clearing before copying means reset with an empty list empties the adapter.
	 */
	public void reset(List<CollectModel> qms) {
		mDatas.clear();
		mDatas.addAll(qms);
		notifyDataSetChanged();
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

	public class ViewHolder {
		private TextView title;
		private TextView type;
		private TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below keeps the model from this bind; a
		// recycled view gets a new listener with its new model.
		final CollectModel model = mDatas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.user_shareandcollect_fragment_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.user_shareandcollect_title);
			holder.type = (TextView) convertView
					.findViewById(R.id.user_shareandcollect_type);
			holder.time = (TextView) convertView
					.findViewById(R.id.user_shareandcollect_timestamp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(model.getTitle());
		holder.time.setText(model.getCreatetime());
		// Types 2 and 3 each get their own text and background. Every other value, such as 0, 1 or
		// an unknown code, falls back to the third style.
		if (model.getType() == 2) {
			holder.type
					.setText(mActivity.getResources().getString(
							R.string.special_fragment_listview_in_text));
			holder.type.setBackgroundResource(R.drawable.discoery_listview_in_bg);
		} else if (model.getType() == 3) {
			holder.type
					.setText(mActivity.getResources().getString(
							R.string.special_fragment_listview_night_text));
			holder.type.setBackgroundResource(R.drawable.discoery__listview_night_bg);
		} else {
			holder.type
					.setText(mActivity.getResources().getString(
							R.string.special_fragment_listview_early_text));
			holder.type.setBackgroundResource(R.drawable.discoery_listview_early_bg);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.getString("user_login_sissid", "");
				sp.getString("user_id", "");

				// Only the item's information id goes to the detail screen, under the key id.
				Intent intent = new Intent(mActivity, SpecialInfoActivity.class);
				intent.putExtra("id", model.getInfomationid());
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

}
