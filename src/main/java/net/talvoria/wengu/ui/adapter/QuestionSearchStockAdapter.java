/*
 * List adapter for the question screen's stock search. refresh replaces the whole result list.
 * getView binds each recycled row to the current model and sets two listeners: the add button
 * hands the model to the activity, and a row tap returns the stock code as the activity result and
 * closes the activity. The activity is held for both inflation and those callbacks.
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
import net.talvoria.wengu.model.SimpleStockModel;
import net.talvoria.wengu.ui.activity.Question_SearchStockActivity;

/**
 * Search results of the question screen, in the rows of SearchStockAdapter. A row tap hands the
 * bare stock code back to the question screen under "code"; the add button puts the stock on the
 * watch list.
 */
public class QuestionSearchStockAdapter extends BaseAdapter{

	private Question_SearchStockActivity mActivity;
	/**
	 * Raw list; getView casts each item to SimpleStockModel, so refresh must be given only those.
	 */
	private List mDatas = new ArrayList();

	public QuestionSearchStockAdapter(Question_SearchStockActivity mActivity){
		this.mActivity = mActivity;
	}

	/**
	 * Clears first, so the results always equal the latest search.
	 */
	public void refresh(List datas){
		// addAll copies the elements, so later changes to the caller's list do not show until the
		// next refresh; datas must not be null.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView ==null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the root's layout params from XML are not applied.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.search_result_item_view, null);
			viewHolder.tvCode = (TextView) convertView.findViewById(R.id.search_result_stock_num);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.search_result_stock_name);
			viewHolder.imgAdd = (ImageView) convertView.findViewById(R.id.search_result_add_button);
			// The add tips are hidden once, when the row is created; recycled rows keep them
			// hidden.
			convertView.findViewById(R.id.search_result_add_tips).setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SimpleStockModel model = (SimpleStockModel) mDatas.get(position);
		viewHolder.tvCode.setText(model.getCode());
		viewHolder.tvName.setText(model.getName());
		// Listeners are set again on every bind, so a recycled row acts on the model it shows now,
		// not on an earlier one.
		viewHolder.imgAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.submitSelectedStockList(model);
			}
		});
		// The question screen adds the sh/sz prefix itself, so the bare code goes back.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The row shows getCode, but getScode is what is returned.
				data.putExtra("code", model.getScode());
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views in the row's tag, so findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder{
		private TextView tvCode;
		private TextView tvName;
		private ImageView imgAdd;
	}

}
