/*
 * Holds one watched or held stock with a getter and setter for each field.
 */
package net.talvoria.wengu.model;

/**
 * One stock of a watch list or holding, from the "data" array of mystocklist/hisstock. stockcode keeps the sh/sz prefix.
 */
public class MyStockModel {

	/**
	 * hasstake is an int flag as sent; stakeprice stays 0.0 when the source gives none.
	 */
	private int hasstake;
	private String id;
	private double stakeprice;
	private String stockcode;
	private String stockname;

	public int getHasstake() {
		return hasstake;
	}

	public void setHasstake(int hasstake) {
		this.hasstake = hasstake;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getStakeprice() {
		return stakeprice;
	}

	public void setStakeprice(double stakeprice) {
		this.stakeprice = stakeprice;
	}

	public String getStockcode() {
		return stockcode;
	}

	public void setStockcode(String stockcode) {
		this.stockcode = stockcode;
	}

	public String getStockname() {
		return stockname;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}
}
