/*
 * Loads one page of the hot-stock list. getHotStock builds the page URL and passes it to
 * DataAccessService.list with HotStockConvert, which turns the answer text into models. Only the
 * converter sets the fields, so outside this class the models are read-only.
 */
package net.talvoria.wengu.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.framework.util.SystemUtils;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IArrayConvert;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One stock of the hot-stock list. symbol is the sh/sz-prefixed code, code the bare number.
 */
public class HotStockModel {

	private String symbol;
	private String code;
	private String name;
	private double pricechange;
	private double changepercent;

	public String getSymbol() {
		return symbol;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public double getPricechange() {
		return pricechange;
	}

	public double getChangepercent() {
		return changepercent;
	}

	/**
	 * Reads page number page (from 1) of count items from url, the list address that
	 * /api/user/hotstock hands out: url?page={page}&num={count}. An empty list when nothing could
	 * be read.
	 */
	public static List<HotStockModel> getHotStock(int page, String url, int count, Activity context) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", page + "");
		requestParams.put("num", count + "");
		// Uses & when url already has a query, so "list?k=1" becomes
		// "list?k=1&page={:page}&num={:num}" before the names are filled from requestParams.
		String template = url + (url.indexOf('?') < 0 ? "?" : "&") + "page={:page}&num={:num}";
		return DataAccessService.list(context, UrlHelper.buildUrlWithNameParams(template, requestParams, context), "utf-8", true, new HotStockConvert());
	}

	/**
	 * Takes the JSON array the list address answers. Each item needs symbol, code, name,
	 * pricechange and changepercent; a bad item ends the list there.
	 */
	static class HotStockConvert implements IArrayConvert {
		@Override
		public List convert(String content) {
			List<HotStockModel> lst = new ArrayList<HotStockModel>();
			try {
				JSONArray jarray = new JSONArray(content);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject job = jarray.getJSONObject(i);
					HotStockModel m = new HotStockModel();
					m.symbol = job.getString("symbol");
					m.code = job.getString("code");
					m.name = job.getString("name");
					m.pricechange = job.getDouble("pricechange");
					m.changepercent = job.getDouble("changepercent");
					// An item is added only after all five fields are read, so a failing item
					// leaves no half-filled model behind.
					lst.add(m);
				}
			} catch (Exception e) {
				// The error is logged and not rethrown: the caller gets the items read so far, and
				// an empty list when content is not a JSON array.
				SystemUtils.error(e.getMessage(), e);
			}
			return lst;
		}
	}
}
