/*
 * Fetches a page of information items and converts the reply into a SpercialModelObj. It holds the
 * reply code, the list of SpecialModel entries and a flag telling whether any entry is unread.
 * spercialList builds the request and hands it with a SpecialObjectConvert to
 * DataAccessService.getObject. The converter sets the flags while it walks the data array, so they
 * describe only the page just read.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.framework.util.SystemUtils;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpercialModelObj {
	
	// 每页最大数量
	private static int PromotionList_MAX = 20;
	
  public int code;  
  /**
   * Guard that lets only the first unread entry set isupdate. It stays false until the converter
   * meets an entry whose viewed value is not 1.
   */
  public boolean isji=false;
  /**
   * True when at least one entry on the page has a viewed value other than 1; otherwise it keeps
   * the default false.
   */
  public boolean isupdate;
  public List<SpecialModel> cm;
  
	public int getCode() {
		return code;
	}
	
	

	public boolean isIsji() {
	return isji;
}



public void setIsji(boolean isji) {
	this.isji = isji;
}



	public boolean isIsupdate() {
		return isupdate;
	}



	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}



	public void setCode(int code) {
		this.code = code;
	}


	public List<SpecialModel> getCm() {
		return cm;
	}

	public void setCm(List<SpecialModel> cm) {
		this.cm = cm;
	}
	
	
	public static SpercialModelObj spercialList(Context context,int pagenum)
	{
		SpecialObjectConvert convert=new SpecialObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();		
		requestParams.put("pagenum", pagenum+"");
		requestParams.put("pagesize", PromotionList_MAX+"");	
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/user/infomation?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}", requestParams,context);
		return (SpercialModelObj)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
	}
	
	static class SpecialObjectConvert extends AbstractJSONObjectConvert
	{
		@Override
		public Object convert(JSONObject jsonObject) {										
			 try {
				SpercialModelObj obj=new SpercialModelObj();
				List<SpecialModel> qms=new ArrayList<SpecialModel>();
				obj.code=jsonObject.getInt("code");
				JSONArray jarray=jsonObject.getJSONArray("data");
				
				for(int i=0;i<jarray.length();i++)
				{
					JSONObject job=jarray.getJSONObject(i);
					SpecialModel cm=new SpecialModel();
					cm.setContent(job.getString("content"));
					cm.setCreatetime(job.getString("createtime"));
					cm.setInfomationid(job.getString("id"));
					cm.setTitle(job.getString("title"));
					cm.setType(job.getInt("type"));
					cm.setIstop(job.getInt("istop"));
					// viewed, type and istop must be integers; a missing or non-numeric value in
					// any item ends parsing, and null is returned.
					cm.setViewed(job.getInt("viewed"));
					
					// 第一条未读的资讯标记为有更新
					if(cm.getViewed()!=1 && obj.isji==false)
					{
						// Example: viewed values 1, 0, 0 make the second item set isupdate and
						// isji, and the third finds isji already true and changes nothing. A page
						// where every item has viewed 1 leaves both flags false.
						obj.setIsupdate(true);
						obj.isji=true;
					}
					qms.add(cm);
				}
				obj.setCm(qms);
				return obj;	
			} catch (JSONException e) {
				SystemUtils.error(e.getMessage(), e);
			}
			return null;
		}
	}
	
	 
}
