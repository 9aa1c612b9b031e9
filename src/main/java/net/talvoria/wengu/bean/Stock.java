/*
 * Serializable record of one stock's quote and list state that can bind itself to a row view.
 * Prices, turnover and volume are floats, and flags mark the edit and add states. getView inflates
 * or recycles a row through the ViewHodler tag and shows the name, stock_id, issue total and an up
 * or down arrow chosen by state.
 */
package net.talvoria.wengu.bean;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import net.talvoria.wengu.R;

/**
 *股票的基本信息
 *
 */
public class Stock implements Serializable{
	/**
	 * Fixed so serialized instances stay compatible; getSerialversionuid returns this same
	 * constant.
	 */
	private static final long serialVersionUID = -2589609311495957761L;
	private String name;//名字
	private String stock_id;//股票代码
	private boolean isAddState;//是否有幅值状态
	private float price;
	private float change;
	private boolean isEdit;//是否处于编辑状态
	private float testProfit;//股票收益率
	private float today_stock_price;//股票今日价格
	private float yesterday_stock_price;//股票昨日价格
	/**
	 * Held as a float, which keeps about seven significant digits, so a value of 123456789 is
	 * stored as 123456792.
	 */
	private float stock_deal_money;//股票成交额
	private float stock_deal_volume;//股票成交量
	private float stock_top_price;//股票最高价
	private float stock_lowest_price;//股票最低价
	private String addTime;//添加的时间
	private String stock_issue_total;//股票发行总量
	/**
	 * true selects the up arrow in getView and false the down arrow; a new Stock is false until
	 * set.
	 */
	private boolean state;//股票的升涨跌幅
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public boolean getState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	public String getStock_issue_total() {
		return stock_issue_total;
	}
	public void setStock_issue_total(String stock_issue_total) {
		this.stock_issue_total = stock_issue_total;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isAddState() {
		return isAddState;
	}
	public void setAddState(boolean isAddState) {
		this.isAddState = isAddState;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public float getChange() {
		return change;
	}
	public void setChange(float change) {
		this.change = change;
	}
	public boolean isEdit() {
		return isEdit;
	}
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public float getToday_stock_price() {
		return today_stock_price;
	}
	public void setToday_stock_price(float today_stock_price) {
		this.today_stock_price = today_stock_price;
	}
	public float getYesterday_stock_price() {
		return yesterday_stock_price;
	}
	public void setYesterday_stock_price(float yesterday_stock_price) {
		this.yesterday_stock_price = yesterday_stock_price;
	}
	/**
	 * Reads stock_deal_money despite the capital M in the accessor name; the setter likewise
	 * writes the lower-case field, as the Lowest and Volume pairs do.
	 */
	public float getStock_deal_Money() {
		return stock_deal_money;
	}
	public void setStock_deal_Money(float stock_deal_Money) {
		this.stock_deal_money = stock_deal_Money;
	}
	public float getStock_deal_Volume() {
		return stock_deal_volume;
	}
	public void setStock_deal_Volume(float stock_deal_Volume) {
		this.stock_deal_volume = stock_deal_Volume;
	}
	public float getStock_top_price() {
		return stock_top_price;
	}
	public void setStock_top_price(float stock_top_price) {
		this.stock_top_price = stock_top_price;
	}
	public float getStock_Lowest_price() {
		return stock_lowest_price;
	}
	public void setStock_Lowest_price(float stock_Lowest_price) {
		this.stock_lowest_price = stock_Lowest_price;
	}
	public String getStock_id() {
		return stock_id;
	}
	public void setStock_id(String stock_id) {
		this.stock_id = stock_id;
	}
	public float getTestProfit() {
		return testProfit;
	}
	public void setTestProfit(float testProfit) {
		this.testProfit = testProfit;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	
	/**
	 * 获取股票信息的视图
	 * @param mActivity
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(Activity mActivity,
			int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		// Null means there is no row to reuse, so a new one is inflated with no parent and its
		// views are cached in the tag; a reused row must come from this method, otherwise the cast
		// of its tag fails.
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.top_fragment_item_view, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.top_stock_name);
			holder.num = (TextView) convertView
					.findViewById(R.id.top_stock_num);
			holder.issues = (TextView) convertView
					.findViewById(R.id.top_stock_issues);
			holder.statue = (ImageView) convertView
					.findViewById(R.id.top_stock_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		holder.name.setText(getName());
		holder.num.setText(getStock_id());
		// stock_issue_total is a String, so it goes to the TextView as is, with no number
		// formatting.
		holder.issues.setText(getStock_issue_total());
		// The drawable is set on both branches, so a recycled row never keeps the arrow of the
		// stock it showed before.
		if(getState()){
			holder.statue.setImageResource(R.drawable.up);
		}else{
			holder.statue.setImageResource(R.drawable.down);
		}
		return convertView;
	}
	public class ViewHodler {
		private TextView name;
		private TextView num;
		private TextView issues;
		private ImageView statue;
	}
}
