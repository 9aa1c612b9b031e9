/*
 * Shows stock search results with an add/remove toggle on each row, checking each code against the
 * current user's stock map from WenguApp. Tapping the toggle either asks SearchStockActivity to
 * delete the selected stock and drops the code from the local map, or asks it to submit the model
 * as a new selection. Either way the list is redrawn so the toggle reflects the map. Tapping
 * elsewhere on the row opens StockInfoActivity for that code.
 */
package net.talvoria.wengu.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.model.SimpleStockModel;
import net.talvoria.wengu.ui.activity.SearchStockActivity;
import net.talvoria.wengu.ui.activity.StockInfoActivity;

public class SearchStockAdapter extends BaseAdapter{

	private SearchStockActivity mActivity;
	/**
	 * This is a raw list, and getView casts each element to SimpleStockModel, so refresh must be
	 * given only SimpleStockModel items.
	 */
	private List mDatas = new ArrayList<>();

	public SearchStockAdapter(SearchStockActivity mActivity){
		this.mActivity = mActivity;
		this.mDatas = new ArrayList();
	}

	public void refresh(List datas){
		mDatas.clear();
		mDatas.addAll(datas);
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
	 * Returns the live backing list through an unchecked conversion to the typed list.
	 */
	public List<SimpleStockModel> getmDatas() {
		return mDatas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView ==null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.search_result_item_view, null);
			viewHolder.tvCode = (TextView) convertView.findViewById(R.id.search_result_stock_num);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.search_result_stock_name);
			viewHolder.imgAdd = (ImageView) convertView.findViewById(R.id.search_result_add_button);
			viewHolder.tvTips = (TextView) convertView.findViewById(R.id.search_result_add_tips);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SimpleStockModel model = (SimpleStockModel) mDatas.get(position);
		viewHolder.tvCode.setText(model.getCode());
		viewHolder.tvName.setText(model.getName());
		// The add background is set first on every bind, so a recycled row that showed the delete
		// state is reset before the map check.
		viewHolder.imgAdd.setBackground(mActivity.getResources().getDrawable(R.drawable.search_stock_add_selector));
		if (WenguApp.getCurrUserModel().getstocks().containsKey(model.getCode())) {
			viewHolder.imgAdd.setBackground(mActivity.getResources().getDrawable(R.drawable.search_stock_delete_selector));
			viewHolder.tvTips.setVisibility(View.VISIBLE);
			viewHolder.tvTips.setText(mActivity.getResources().getString(R.string.search_result_item_add_stock_text));
		}else {
			viewHolder.tvTips.setVisibility(View.GONE);
		}
		viewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected-stock lookup decides between delete and add at click time, and its
				// answer can differ from the map check used when the row was drawn.
				if (WenguApp.getCurrUserModel().getSelectedStock(model.getCode()) != null) {
							if (WenguApp.getCurrUserModel().getSelectedStock(model.getCode()) != null) {
								mActivity.deleteStock(WenguApp.getCurrUserModel().getSelectedStock(model.getCode()).getId(),position);
							}else{
								Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
							}
							// The code is removed from the local map after the delete request, so
							// the redraw that follows finds it missing and shows the add state.
							WenguApp.getCurrUserModel().getstocks().remove(model.getCode()); 
							notifyDataSetChanged();
				}else {
					mActivity.submitSelectedStockList(model);
					notifyDataSetChanged();
				}

			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,StockInfoActivity.class);
				i.putExtra("stockCode", model.getCode());
				mActivity.startActivity(i);
			}
		});
		return convertView;
	}

	public class ViewHolder{
		private TextView tvCode;
		private TextView tvName;
		private TextView tvTips;
		private ImageView imgAdd;
	}


}
