/*
 * Looks up stock suggestions for a typed key and turns each delimited record of the reply into a
 * SimpleStockModel with code, name and scode. suggest builds the request URL and lets
 * DataAccessService.list decode the reply as gbk and feed it through SimpleStockConvert.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.wengu.service.AbstractCSVConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.utils.UrlHelper;

public class SimpleStockModel {	
	private String code;
	private String name;
	/**
	 * 代码
	 * @return
	 */
	public String getCode() {
		return code;
	}	
	private String scode;
	
	public String getScode() {
		return scode;
	}
	public void setScode(String scode) {
		this.scode = scode;
	}
	/**
	 * 名称
	 * @return
	 */
	public String getName() {
		return name;
	}
	/**
	 * 股票列表
	 * @param key
	 * @param context
	 * @return
	 */
	public static List suggest(String key, Context context){
		SimpleStockConvert convert = new SimpleStockConvert();	
		
		   Map<String, String> nameParams = new HashMap<String, String>();
			nameParams.put("key", key);			
			// The current time in milliseconds goes into the request, so each call's URL is
			// different.
			nameParams.put("time", Long.toString(Calendar.getInstance().getTimeInMillis()));
			String url = UrlHelper.buildUrlWithNameParams("http://suggest3.sinajs.cn/suggest/type=11&key={:key}&name=suggestdata_{:time}", nameParams,context);
			
		  return DataAccessService.list(context,url, "gbk", true, convert);	
	}	
	
	static class SimpleStockConvert extends AbstractCSVConvert
	{				
		
		public SimpleStockConvert(){
			// Passes semicolon and comma to AbstractCSVConvert as its two separators.
			super(";",",");
		}

		@Override
		public Object convert(String[] columns){
			// Only records with exactly six columns become models, taking scode from column 2,
			// code from column 3 and name from column 4; any other record yields null.
			if(columns.length == 6){
				SimpleStockModel model = new SimpleStockModel();
				model.code = columns[3];
				model.name = columns[4];
				model.scode=columns[2];
				return model;
			}			
			return null;			
		}		
	}
}
