/*
 * Fetches one page of the current user's favourite-information list from a fixed HTTP endpoint and
 * turns the JSON reply into an ExpertModelObj holding the reply code and a list of ExpertModel
 * entries. expertList fills the named URL parameters and passes the URL and an ExpertObjectConvert
 * to DataAccessService.getObject, and the converter then reads the reply. Apart from the constant
 * page size, calls share no state.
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

public class ExpertModelObj
{
   
	/**
	 * Sent as the pagesize parameter, so each request asks for 20 entries.
	 */
	private static int PromotionList_MAX = 20;
	
	
	/**
	 * Copied from the JSON "code" field by the converter.
	 */
	public int code;
	
	public List<ExpertModel> cm;
	

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	 
	public List<ExpertModel> getCm() {
		return cm;
	}

	
	public void setCm(List<ExpertModel> cm) {
		this.cm = cm;
	}
	
	
	
	public static ExpertModelObj expertList(Context context ,int pagenum)
	    {
	        ExpertObjectConvert convert = new ExpertObjectConvert();
	        Map<String, String> requestParams = new HashMap<String, String>();
	        requestParams.put("pagenum", String.valueOf(pagenum));	   
	        // With no logged-in user, userid is an empty string rather than null.
	        requestParams.put("userid", WenguApp.getCurrUserModel() != null?WenguApp.getCurrUserModel().getId():"");
	        requestParams.put("pagesize", String.valueOf(PromotionList_MAX));
	        requestParams.put("channel", DeviceInfo.instance(context).channel);
	        
	        return (ExpertModelObj)DataAccessService.getObject(context, UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/infomation/myfavoriteinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}", requestParams,context), "utf-8", true, convert, false);
	    }
	 
	static class ExpertObjectConvert extends AbstractJSONObjectConvert{
		@Override
		public Object convert(JSONObject jsonObject) {
			  
			
			try { 
				
				ExpertModelObj obj = new ExpertModelObj();
							
				List<ExpertModel> qms = new ArrayList<ExpertModel>();
				
				// Both "code" and "data" are required; if either is missing or has the wrong type,
				// a JSONException goes to the catch and the whole result is null.
				obj.code = jsonObject.getInt("code");			
				
				JSONArray jarray = jsonObject.getJSONArray("data");
				// One ExpertModel is added per element of "data", so an empty array gives an
				// empty, non-null list.
				for(int i=0;i<jarray.length();i++){
					jarray.getJSONObject(i);
				    ExpertModel cm = new ExpertModel();
				    
				    qms.add(cm);
					
				}


				obj.setCm(qms);

				
				return obj;
			} catch (JSONException e) {
				SystemUtils.error(e.getMessage(), e);
				return null;
			}
		}
		
	}
	
}
