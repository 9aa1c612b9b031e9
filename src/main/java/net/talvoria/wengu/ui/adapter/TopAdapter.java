/*
 * Lists HotStockModel entries showing name, code, percentage change and an up or down arrow, and
 * opens StockInfoActivity for a tapped row. The framework's getView delegates to an overload that
 * takes the activity explicitly and passes the adapter's own field, so both render the same way.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.model.HotStockModel;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.activity.StockInfoActivity;

public class TopAdapter extends BaseAdapter{

	private Activity mActivity = null;
	private List<HotStockModel> mDatas = new ArrayList<HotStockModel>();
	
	public TopAdapter(Activity owner){
		mActivity = owner;
	}

	public void addAll (List<HotStockModel> models) {
		mDatas.addAll(models);
		notifyDataSetChanged();
	}

	public void reset (List<HotStockModel> ms) {
		mDatas.clear();
		mDatas.addAll(ms);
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

	/**
	 * The activity parameter shadows the field, so inflation and the click intent use whichever
	 * activity the caller passes in.
	 */
	public View getView(final Activity mActivity, final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		HotStockModel m = mDatas.get(position);
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.top_fragment_item_view, null);
			hodler.name = (TextView) convertView.findViewById(R.id.top_stock_name);
			hodler.num = (TextView) convertView.findViewById(R.id.top_stock_num);
			hodler.issues = (TextView) convertView.findViewById(R.id.top_stock_issues);
			hodler.statue = (ImageView) convertView.findViewById(R.id.top_stock_state);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler)convertView.getTag();
		}
		hodler.name.setText(m.getName());
		hodler.num.setText(m.getCode());
		// The shown percentage is getChangepercent passed with 2 to Util.convertFloat, while the
		// arrow below follows getPricechange instead.
		hodler.issues.setText(Util.convertFloat(m.getChangepercent()+"",2)+"%");
		// Only a strictly positive price change shows the up arrow; a change of zero shows the
		// down arrow.
		if (m.getPricechange() > 0) {
			hodler.statue.setImageResource(R.drawable.up);
		}else {
			hodler.statue.setImageResource(R.drawable.down);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,StockInfoActivity.class);
				// The click reads the symbol from the list at click time, whereas the row text
				// shows the code.
				i.putExtra("stockCode", mDatas.get(position).getSymbol());
				mActivity.startActivity(i);
			}
		});

		return convertView;
	}

	public class ViewHodler{
		private TextView name;
		private TextView num;
		private TextView issues;
		private ImageView statue;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(mActivity,position,convertView,parent);
	}
}
