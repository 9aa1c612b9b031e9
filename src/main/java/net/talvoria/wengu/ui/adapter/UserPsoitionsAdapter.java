/*
 * Backs a list of stock holdings. The constructor fills the list with fifteen Stock entries, and
 * getView binds each entry's id, name, change and price into an inflated or reused row. getCount,
 * getItem and getItemId all read the same list by position.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvoria.wengu.R;
import net.talvoria.wengu.bean.Stock;

public class UserPsoitionsAdapter extends BaseAdapter {

	 private Activity mActivity;
	 private ArrayList<Stock> mDatas=new ArrayList<Stock>();
	 
	 
	public UserPsoitionsAdapter(Activity activity){
		 mActivity=activity;
         // Entry i gets id 24739+i as a string and price 239+i, so the first row is 24739 at 239
         // and the fifteenth is 24753 at 253. Every entry's change is 0.002.
         for(int i=0;i<15;i++){
        	 Stock stock=new Stock();
        	 stock.setName("兴业证券"+i);
        	 stock.setStock_id(24739+i+ "");
        	 stock.setPrice(239+i);
        	 stock.setChange(0.002f);
        	 mDatas.add(stock);
         }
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
		ViewHodler hodelr;
		// Inflates only when no recycled view is given and caches the four text views in the tag,
		// so reused rows skip findViewById.
		if(convertView==null){ 
			hodelr=new ViewHodler();
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.user_positions_item_view, null);
			hodelr.stock_num=(TextView)convertView.findViewById(R.id.user_positions_stock_num);
			hodelr.stock_name=(TextView)convertView.findViewById(R.id.user_positions_stock_name);	
			hodelr.stock_price=(TextView)convertView.findViewById(R.id.user_positions_stock_price);	
			hodelr.stock_cheng=(TextView)convertView.findViewById(R.id.user_positions_stock_cheng);				
			convertView.setTag(hodelr);
		}else{
			hodelr=(ViewHodler)convertView.getTag();  
		}	
		hodelr.stock_num.setText(mDatas.get(position).getStock_id());
		hodelr.stock_name.setText(mDatas.get(position).getName());
		// The change is stored as a fraction and shown as a percent by multiplying by 100 with no
		// formatting, so the text has whatever digits string conversion yields.
		hodelr.stock_cheng.setText(mDatas.get(position).getChange()*100+"%");
		// Concatenating with "" forces the CharSequence overload of setText; a bare number could
		// be taken as a string resource id.
		hodelr.stock_price.setText(mDatas.get(position).getPrice()+"");

	   return convertView;
	}

	public class ViewHodler{
	  private TextView stock_num;
	  private TextView stock_name;
	  private TextView stock_price;
	  private TextView stock_cheng;
	}
}
