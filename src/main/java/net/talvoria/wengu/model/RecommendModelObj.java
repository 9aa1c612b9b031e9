/*
 * Requests one page of recommendations and converts the JSON reply into a RecommendModelObj
 * holding the reply code and a list of RecommendModel entries. getRecommends builds the parameter
 * map, expands the URL template with UrlHelper, and passes the URL with a RecommendObjectConvert
 * to DataAccessService.getObject.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.framework.util.StringUtils;
import net.talvoria.framework.util.SystemUtils;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendModelObj {
	
	//每页最大数量
	private static int PromotionList_MAX = 20;
	  public int code;
	  public List<RecommendModel> recommends;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<RecommendModel> getRecommends() {
		return recommends;
	}
	public void setRecommends(List<RecommendModel> recommends) {
		this.recommends = recommends;
	}
	
	public static RecommendModelObj getRecommends(Context context,int pagenum)
	{
		RecommendObjectConvert convert=new RecommendObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();
		DeviceInfo info=DeviceInfo.instance(context);
		requestParams.put("pagenum", Integer.toString(pagenum));
		// With no logged-in user, userid is sent as an empty string.
		requestParams.put("userid", WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getId():"");
		requestParams.put("pagesize", Integer.toString(PromotionList_MAX));
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		requestParams.put("androidid", StringUtils.formatNullString(info.androidID));
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/recommend/showRecommend?pagenum={:pagenum}&pagesize={:pagesize}&androidid={:androidid}&userid={:userid}", requestParams,context);
		return (RecommendModelObj)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
		
	}
	
	static class RecommendObjectConvert extends AbstractJSONObjectConvert
	{
 		@Override
		public Object convert(JSONObject jsonObject) {										 
			 try {
				RecommendModelObj obj=new RecommendModelObj();
				 List<RecommendModel> qms=new ArrayList<RecommendModel>();
				 obj.code=jsonObject.getInt("code");
		    	// Entries are read from the key date, not data as in the other replies here; a
		    	// reply without that key fails and null is returned.
		    	JSONArray jarray=jsonObject.getJSONArray("date");
				
				for(int i=0;i<jarray.length();i++)
				{
					JSONObject job=jarray.getJSONObject(i);
					RecommendModel cm=new RecommendModel();
					// Server keys are renamed: disc becomes apkdesc and title becomes apkname.
					// This converter never sets apkurl, so it stays null.
					cm.setApkdesc(job.getString("disc"));
					cm.setApkname(job.getString("title"));
					cm.setImageurl(job.getString("imgurl"));
					cm.setId(job.getString("id"));
					// netif_id numbers entries from 1000 by position, so three entries get 1000,
					// 1001 and 1002; the numbering starts again on every page.
					cm.setNetif_id(1000+i);
					qms.add(cm);
				}
				obj.setRecommends(qms);
				return obj;	
			} catch (JSONException e) {
				// Any missing or mistyped key drops the whole page: the error is logged and null
				// is returned.
				SystemUtils.error(e.getMessage(), e);
			}
			return null;
		}
	}

}
