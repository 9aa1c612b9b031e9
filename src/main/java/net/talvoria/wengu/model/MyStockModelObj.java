/*
 * Fetches a stock list, either the current user's own or another user's by id, and turns the JSON
 * reply into a MyStockModelObj. The result holds the reply code, an optional account balance and
 * one MyStockModel per stock. Each static fetch method fills a parameter map, builds an API URL
 * through UrlHelper and passes it with a StockObjectConvert to DataAccessService.getObject. The
 * three methods differ in the endpoint they call and the page size they send.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.framework.util.SystemUtils;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStockModelObj
{
   
	/**
	 * Used as the page size only by userStockList; the myStockList overloads send 10000 or the
	 * caller's value instead.
	 */
	private static int PromotionList_MAX = 20;
	
	
	int code;
	
	/**
	 * Kept as the raw string from the reply; it stays null when the reply has no accountmoney.
	 */
	String  accountmoney;
	
	/**
	 * Starts as an empty list, so a newly built object returns an empty list from getStocks; the
	 * converter replaces it with the parsed list.
	 */
	List<MyStockModel> stocks = new ArrayList<MyStockModel>();

	public String getAccountmoney() {
		return accountmoney;
	}

	public void setAccountmoney(String accountmoney) {
		this.accountmoney = accountmoney;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<MyStockModel> getStocks() {
		return stocks;
	}

	public void setStocks(List<MyStockModel> stocks) {
		this.stocks = stocks;
	}
	
	/**
	 * Asks for a page size of 10000 for the current user. userid and loginname are empty strings
	 * when nobody is logged in.
	 */
	public static MyStockModelObj myStockList(Context context ,int pagenum)
	    {
	         StockObjectConvert convert = new StockObjectConvert();
	        Map<String, String> requestParams = new HashMap<String, String>();
	        requestParams.put("pagenum", String.valueOf(pagenum));	   
	        requestParams.put("userid", WenguApp.getCurrUserModel() != null?WenguApp.getCurrUserModel().getId():"");
	        requestParams.put("pagesize", "10000");
	        requestParams.put("channel", (DeviceInfo.instance(context).channel));
	        requestParams.put("loginname", WenguApp.getCurrUserModel() != null?WenguApp.getCurrUserModel().getName():"");
	        
	        return (MyStockModelObj)DataAccessService.getObject(context, UrlHelper.buildAPIUrlWithNameParams("/api/my/mystocklist?userid={:userid}&pagenum={:pagenum}&pagesize={:pagesize}&androidid={:androidid}", requestParams,context), "utf-8", true, convert, false);
	    }
	
	/**
	 * Same request as the two-argument overload, but the page size comes from pagesize.
	 */
	public static MyStockModelObj myStockList(Context context ,int pagenum,int pagesize)
    {
         StockObjectConvert convert = new StockObjectConvert();
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("pagenum", String.valueOf(pagenum));	   
        requestParams.put("userid", WenguApp.getCurrUserModel() != null?WenguApp.getCurrUserModel().getId():"");
        requestParams.put("pagesize", String.valueOf(pagesize));
        requestParams.put("channel", (DeviceInfo.instance(context).channel));
        requestParams.put("loginname", WenguApp.getCurrUserModel() != null?WenguApp.getCurrUserModel().getName():"");
        
        return (MyStockModelObj)DataAccessService.getObject(context, UrlHelper.buildAPIUrlWithNameParams("/api/my/mystocklist?userid={:userid}&pagenum={:pagenum}&pagesize={:pagesize}&androidid={:androidid}", requestParams,context), "utf-8", true, convert, false);
    }
	
	/**
	 * Lists the stocks of the user whose id is uid, 20 per page. The loginname parameter still
	 * comes from the logged-in user, not from uid.
	 */
	public static MyStockModelObj userStockList(Context context ,String uid,int pagenum)
    {
         StockObjectConvert convert = new StockObjectConvert();
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("pagenum", String.valueOf(pagenum));	   
        requestParams.put("userid", uid);
        requestParams.put("pagesize", String.valueOf(PromotionList_MAX));
        requestParams.put("channel", (DeviceInfo.instance(context).channel));
        requestParams.put("loginname", WenguApp.getCurrUserModel() != null?WenguApp.getCurrUserModel().getName():"");
        
        return (MyStockModelObj)DataAccessService.getObject(context, UrlHelper.buildAPIUrlWithNameParams("/api/his/hisstock?userid={:userid}&pagenum={:pagenum}&pagesize={:pagesize}&androidid={:androidid}", requestParams,context), "utf-8", true, convert, false);
    }
	
	static class StockObjectConvert extends AbstractJSONObjectConvert{
		@Override
		public Object convert(JSONObject jsonObject) {
			  
			
			try { 
				
				MyStockModelObj obj = new MyStockModelObj();
							
				List<MyStockModel> qms = new ArrayList<MyStockModel>();
				
				obj.code = jsonObject.getInt("code");	
				
				// accountmoney is the only optional key and is checked with has. If code, data or
				// any of the five per-stock keys is missing, a JSONException is thrown and the
				// converter returns null.
				if(jsonObject.has("accountmoney"))
					obj.accountmoney =jsonObject.getString("accountmoney");
				
				JSONArray jarray = jsonObject.getJSONArray("data");
				// An empty "data" array gives an empty stocks list, not null.
				for(int i=0;i<jarray.length();i++){
					JSONObject job  = jarray.getJSONObject(i);
				    MyStockModel cm = new MyStockModel();
				    cm.setHasstake(job.getInt("hasstake"));	
				    cm.setId(job.getString("id"));	
				    cm.setStakeprice(job.getDouble("stakeprice"));
				    cm.setStockcode(job.getString("stockcode"));
				    cm.setStockname(job.getString("stockname"));
				    
				    qms.add(cm);
					
				}

				obj.setStocks(qms);
				
				return obj;
			} catch (JSONException e) {
				SystemUtils.error(e.getMessage(), e);
				return null;
			}
		}
		
	}
	
}
