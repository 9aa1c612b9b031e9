/*
 * Fetches quote rows for one or more stock codes and turns each into a StockModel holding parsed
 * prices plus a few caller-set edit fields. getStockList joins the codes into one request, and its
 * inline converter splits the reply on ";", matches each piece with patternHangqing and keeps only
 * rows with exactly 33 comma-separated fields. getStockByCode wraps a single code in a list, runs
 * the same path and returns the first row or null.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvoria.framework.util.NumberUtils;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IArrayConvert;
import net.talvoria.wengu.utils.UrlHelper;

public class StockModel {

	private String code;
	private String name;
	private double zuixinjia;
	private double zuoshou;
	private double zhangdiee;
	private double zhangdiefu;
	private double maichu;
	private double mairu;
	private double jinkai;
	private double zuigao;
	private double zuidi;
	private double testProfit;
	private int chengjiaoliang;
	private double chengjiaoe;

	/**
	 * The edit_* fields, edit, stockPrice and testProfit are filled only through their setters;
	 * parsing leaves them at their defaults.
	 */
	private int edit_total_num;
	private double edit_price;
	private boolean edit = false;
	private float stockPrice;


	public float getStockPrice() {
		return stockPrice;
	}

	public void setStockPrice(float stockPrice) {
		this.stockPrice = stockPrice;
	}

	public double getTestProfit() {
		return testProfit;
	}

	public void setTestProfit(double testProfit) {
		this.testProfit = testProfit;
	}

	public int getEdit_total_num() {
		return edit_total_num;
	}
	public void setEdit_total_num(int edit_total_num) {
		this.edit_total_num = edit_total_num;
	}
	public double getEdit_price() {
		return edit_price;
	}
	public void setEdit_price(double edit_price) {
		this.edit_price = edit_price;
	}
	public boolean isEdit() {
		return edit;
	}
	public void setEdit(boolean edit) {
		this.edit = edit;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public double getZuixinjia() {
		return zuixinjia;
	}
	public double getZhangdiee() {
		return zhangdiee;
	}
	public double getZhangdiefu() {
		return zhangdiefu;
	}
	public double getMairu() {
		return mairu;
	}
	public double getMaichu() {
		return maichu;
	}
	public double getZuoshou() {
		return zuoshou;
	}
	public double getJinkai() {
		return jinkai;
	}
	public double getZuigao() {
		return zuigao;
	}
	public double getZuidi() {
		return zuidi;
	}
	/**
	 * The stored value is an int and is widened to double on return.
	 */
	public double getChengjiaoliang() {
		return chengjiaoliang;
	}
	public double getChengjiaoe() {
		return chengjiaoe;
	}

	/**
	 * Returns null when no row survives parsing, for example when the reply for this code does not
	 * have 33 fields.
	 */
	public static StockModel getStockByCode(String code,Context context) {
		List<String> codes = new ArrayList<>();
		codes.add(code);
		List<StockModel> lst = getStockList(codes,context);
		return !lst.isEmpty() ? lst.get(0) : null;
	}

	/**
	 * Group 1 is the non-blank text between "hq_str_" and =", and group 2 is the quoted body; a
	 * body that is empty or holds whitespace fails the match, so that piece is skipped.
	 */
	private static Pattern patternHangqing = Pattern.compile("hq_str_(\\S+)=\"(\\S+)\"");
	public static List<StockModel> getStockList(List<String> codes, Context context) {
		Map<String, String> requestParams = new HashMap<>();
		StringBuilder sb = new StringBuilder();
		// Builds the comma list and drops the trailing comma, e.g. ["a","b"] gives "a,b"; an empty
		// list leaves the builder empty, the delete is skipped and codelist becomes "".
		for (String code : codes) {
			sb.append(code).append(",");
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		requestParams.put("codelist", sb.toString());
		// The reply is read with the "gbk" charset and handed to the converter below as one
		// string.
		return DataAccessService.list(context,
				UrlHelper.buildUrlWithNameParams("http://hq.sinajs.cn/list={:codelist}", requestParams, context), "gbk", false, new IArrayConvert() {
					@Override
					public List convert(String s) {
						List<StockModel> lst = new ArrayList<>();
						// Each quote row ends with ";", so each split piece holds at most one row.
						String[] lines = s.split(";");
						for (String line : lines) {
							Matcher matcher = patternHangqing.matcher(line);
							if (matcher.find() && matcher.groupCount() == 2) { // 获取到
								String code = matcher.group(1);
								String[] fields = matcher.group(2).split(",");
								// Rows with any other field count are dropped without notice, so
								// the result can be shorter than the code list.
								if (fields.length == 33) {
									StockModel stockModel = new StockModel();
									stockModel.code = code;
									stockModel.name = fields[0];
									// Fields are read by fixed index: 0 name, 1 jinkai, 2 zuoshou,
									// 3 zuixinjia, 4 zuigao, 5 zuidi, 6 mairu, 7 maichu, 8
									// chengjiaoliang, 9 chengjiaoe; each parse call passes 0 as
									// the fallback.
									stockModel.zuixinjia = NumberUtils.parseDouble(fields[3], 0);
									stockModel.mairu = NumberUtils.parseDouble(fields[6], 0);
									stockModel.maichu = NumberUtils.parseDouble(fields[7], 0);
									stockModel.zuoshou = NumberUtils.parseDouble(fields[2], 0);
									stockModel.jinkai = NumberUtils.parseDouble(fields[1], 0);
									stockModel.zuigao = NumberUtils.parseDouble(fields[4],0);
									stockModel.zuidi = NumberUtils.parseDouble(fields[5],0);
									// This count is parsed as an int, unlike the other numeric
									// fields.
									stockModel.chengjiaoliang = NumberUtils.parseInt(fields[8],0);
									stockModel.chengjiaoe = NumberUtils.parseDouble(fields[9],0);
									lst.add(stockModel);
								}
							}
						}
						return lst;
					}
				});
	}

}
