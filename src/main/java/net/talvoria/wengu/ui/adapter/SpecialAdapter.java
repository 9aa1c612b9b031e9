/*
 * Lists SpecialModel entries, each with a title, a relative time, a type label with its own
 * colour, and a badge for entries not yet viewed. Data comes in through addAll or reset. Tapping a
 * row marks that entry viewed in memory and opens SpecialInfoActivity with the entry's information
 * id.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.model.SpecialModel;
import net.talvoria.wengu.special.SpecialInfoActivity;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;

public class SpecialAdapter extends BaseAdapter {

	private Activity mActivity;
	private ListView listView;
	private SharedPreferences sp ;
	/**
	 * The adapter owns this list, and getmDatas returns this same list, so changes made through it
	 * need a notifyDataSetChanged from the caller.
	 */
	private ArrayList<SpecialModel> mDatas = new ArrayList<SpecialModel>();

	public SpecialAdapter(Activity activity) {
		this.mActivity = activity;
		sp = PrefsUtil.get(mActivity);
	}


	public void addAll (List<SpecialModel> qms) {
		mDatas.addAll(qms);
		notifyDataSetChanged();
	}

	public void reset (List<SpecialModel> qms) {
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

	public List<SpecialModel> getmDatas() {
		return mDatas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final SpecialModel model = mDatas.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.special_listview_item_view, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.special_title);
			viewHolder.type = (TextView) convertView.findViewById(R.id.special_type);
			viewHolder.type_layout = (LinearLayout)convertView.findViewById(R.id.special_type_layout);
			viewHolder.time = (TextView) convertView.findViewById(R.id.special_timestamp);
			viewHolder.isnew = (ImageView)convertView.findViewById(R.id.isnew);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(model.getTitle());
		// The raw createtime string goes through Util.Stringtotime, and that result goes through
		// Util.getDistanceTime before display.
		viewHolder.time.setText(Util.getDistanceTime(Util.Stringtotime(model.getCreatetime())));
		// Types 2 and 3 get their own label and background; every other value, including 0, 1 or
		// an unknown type, falls to the last branch.
		if (model.getType() == 2) {
			viewHolder.type.setText(mActivity.getResources().getString(R.string.special_fragment_listview_in_text));
			viewHolder.type_layout.setBackgroundResource(R.drawable.zise);
		}else if (model.getType() == 3) {
			viewHolder.type.setText(mActivity.getResources().getString(R.string.special_fragment_listview_night_text));
			viewHolder.type_layout.setBackgroundResource(R.drawable.chengse);
		}else{
			viewHolder.type.setText(mActivity.getResources().getString(R.string.special_fragment_listview_early_text));
			viewHolder.type_layout.setBackgroundResource(R.drawable.lanse);
		}
		// Any viewed value other than 1 counts as new, so 0 shows the badge. Both branches set
		// visibility, so a recycled row never keeps the previous row's badge state.
		if (mDatas.get(position).getViewed()!=1) {
			viewHolder.isnew.setVisibility(View.VISIBLE);
		}else {
			viewHolder.isnew.setVisibility(View.GONE);
			viewHolder.isnew.invalidate();
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setViewed changes only the in-memory model and no notifyDataSetChanged follows,
				// so the badge disappears the next time this row is bound.
				mDatas.get(position).setViewed(1);
				Intent intent = new Intent(mActivity,SpecialInfoActivity.class);
				// The extra is keyed id and carries getInfomationid, not the row position.
				intent.putExtra("id", model.getInfomationid());
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private TextView title,time,type;
		private ImageView isnew;
		LinearLayout type_layout;

	}
}
