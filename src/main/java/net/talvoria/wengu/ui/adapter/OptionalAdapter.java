/*
 * Binds a watch list of StockModel rows, each showing name, code, latest price and a percentage
 * change measured against getZuoshou. When a DBManager is supplied, the adapter looks up a saved
 * record for each code, copies it into the model as edit data, and shows a profit bar. Callers
 * feed data through addAll or reset, and both refresh the list. Taps on the three right-side
 * buttons of a row all go to one onRightItemClickListener with the tapped view and the row
 * position, so the listener tells the buttons apart by the view.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.db.DBManager;
import net.talvoria.wengu.model.StockModel;
import net.talvoria.wengu.tools.util.Util;

public class OptionalAdapter extends BaseAdapter{

	private Activity mActivity = null;
	/**
	 * This is the live backing list, and getmDatas hands out this same list; setmDatas swaps the
	 * reference without calling notifyDataSetChanged.
	 */
	private List<StockModel> mDatas = new ArrayList<StockModel>();
	private DBManager dbManager;

	public OptionalAdapter(Activity owner,DBManager mDBManager){
		mActivity = owner;
		dbManager = mDBManager;
	}

	public void addAll (List<StockModel> model) {
		mDatas.addAll(model);
		notifyDataSetChanged();
	}

	public void reset (List<StockModel> model) {
		mDatas.clear();
		mDatas.addAll(model);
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
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHodler hodler;
		// sm is the same object as mDatas.get(position), so every setter called on it below
		// changes the stored model rather than a copy.
		final StockModel sm = mDatas.get(position);
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_list_item, null);
			hodler.name = (TextView) convertView.findViewById(R.id.optional_stock_name);
			hodler.num = (TextView) convertView.findViewById(R.id.optional_stock_num);
			hodler.price = (TextView) convertView.findViewById(R.id.optional_stock_price);
			hodler.change = (TextView) convertView.findViewById(R.id.optional_stock_change);
			hodler.driver_line = (TextView) convertView.findViewById(R.id.driver_line_bottom);
			hodler.edit_stock = (TextView)convertView.findViewById(R.id.item_right_edit);
			hodler.ask_stock = (TextView)convertView.findViewById(R.id.item_right_ask);
			hodler.delete_stock = (TextView)convertView.findViewById(R.id.item_right_delete);
			hodler.stockStateBar = (LinearLayout)convertView.findViewById(R.id.optional_stock_state_bar);
			hodler.stockStateText = (TextView)convertView.findViewById(R.id.optional_stock_state_textview);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler)convertView.getTag();
		}

		hodler.name.setText(sm.getName());
		hodler.num.setText(sm.getCode());
		hodler.price.setText(sm.getZuixinjia()+"");
		// This is the fractional change from getZuoshou to getZuixinjia; for example, 10.5 against
		// 10 gives 0.05, which is scaled to about 5 percent and shown with the up background.
		double state = (sm.getZuixinjia()-sm.getZuoshou())/sm.getZuoshou();
		if (100*state > 0) {
			hodler.change.setText(Util.convertFloat((100*state)+"",2)+"%");
			hodler.change.setBackground(mActivity.getResources().getDrawable(R.drawable.optional_stock_up_bg));
		} else {
			// A latest price of 0 would give state -1 and show -100%, so that case is shown as
			// 0.0% but still uses the down background; an exact zero change also lands in this
			// branch.
			if (sm.getZuixinjia() == 0) {
				hodler.change.setText("0.0%");
			} else {

				hodler.change.setText(Util.convertFloat((100*state)+"",2)+"%");
			}
			hodler.change.setBackground(mActivity.getResources().getDrawable(R.drawable.optional_stock_down_bg));
		}
		// When dbManager is null, this row's profit bar, its visibility and the button listeners
		// are all left as they are.
		if(dbManager!=null){
			String[] arry = dbManager.getStockById(sm.getCode());
			// A record is used only when it has three fields: a price at index 0, a whole count at
			// index 1 and a profit at index 2.
			if(arry!=null && arry.length==3){
				sm.setTestProfit(Double.valueOf(arry[2]));
				sm.setEdit(true);
				// This is the saved price minus the latest price; for example, saved 12.0 and
				// latest 10.5 gives 1.5.
				Float price = (float) (Float.parseFloat(arry[0])-sm.getZuixinjia());
				mDatas.get(position).setStockPrice(Float.parseFloat(arry[0]));
				sm.setEdit_price(price);
				sm.setEdit_total_num(Integer.valueOf(arry[1]));
			}
			// A profit of exactly zero takes the up style; only negative values use the down
			// style.
			if(sm.getTestProfit()<0){
				hodler.stockStateBar.setBackground(mActivity.getResources().getDrawable(R.drawable.optional_stock_item_state_down_bg_shape));
				hodler.stockStateText.setText(mActivity.getResources().getString(R.string.optional_fragment_edit_dialog_stock_down)+"  ￥"+Util.NumberToWan(sm.getTestProfit()+""));
			}else{
				hodler.stockStateBar.setBackground(mActivity.getResources().getDrawable(R.drawable.optional_stock_item_state_up_bg_shape));
				hodler.stockStateText.setText(mActivity.getResources().getString(R.string.optional_fragment_edit_dialog_stock_up)+"  ￥"+Util.NumberToWan(sm.getTestProfit()+""));
			}
			// Each listener captures this call's position and reads mListener at click time, so a
			// listener set after binding still receives clicks.
			hodler.edit_stock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}

				}
			});
			hodler.ask_stock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}

				}
			});
			hodler.delete_stock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}

				}
			});
			// Nothing in this adapter sets isEdit back to false, so once a record has been found
			// the bar keeps showing for that model on later binds.
			if(sm.isEdit()){
				hodler.stockStateBar.setVisibility(View.VISIBLE);
			}else{
				hodler.stockStateBar.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public List<StockModel> getmDatas() {
		return mDatas;
	}

	public void setmDatas(ArrayList<StockModel> mDatas) {
		this.mDatas = mDatas;
	}

	public class ViewHodler{
		private TextView name;
		private TextView num;
		private TextView price;
		private TextView change;
		private TextView driver_line;
		private TextView edit_stock;
		private TextView ask_stock;
		private TextView delete_stock;
		private LinearLayout stockStateBar;
		private TextView stockStateText;

	}

	/**
	 * This stays null until setOnRightItemClickListener is called, and clicks are dropped while it
	 * is null.
	 */
	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
