/*
 * Fetches one information item by id and converts the reply into a SpercialDetailModelObj holding
 * the reply code and a single SpercialDetailModel. detail fills the parameter map, expands the URL
 * template through UrlHelper, and hands the URL with a SpecialDetailObjectConvert to
 * DataAccessService.getObject, casting the result back.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.talvoria.framework.util.SystemUtils;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SpercialDetailModelObj {
	
	  public int code;  
	  /**
	   * Only the converter sets this, from the reply's data object.
	   */
	  public SpercialDetailModel cm;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public SpercialDetailModel getCm() {
		return cm;
	}
	public void setCm(SpercialDetailModel cm) {
		this.cm = cm;
	}
	  
	  
	  
	  //获取资讯详情
	  public static  SpercialDetailModelObj detail(Context context,String id)
		{
			SpecialDetailObjectConvert convert=new  SpecialDetailObjectConvert();
			Map<String, String> requestParams = new HashMap<String, String>();		
			// The id is sent unchanged as infomationid, and loginname falls back to an empty
			// string when no user is logged in.
			requestParams.put("infomationid", id);			
			requestParams.put("channel", DeviceInfo.instance(context).channel);
			requestParams.put("loginname", WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getName():"");						
			String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/infomation/infomationdetail?infomationid={:infomationid}&channel={:channel}&loginname={:loginname}&androidid={:androidid}&userid={:userid}", requestParams,context);
			return (SpercialDetailModelObj)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
		}
	
	static class SpecialDetailObjectConvert extends AbstractJSONObjectConvert
	{
		@Override
		public Object convert(JSONObject jsonObject) {										
			 try {
				 SpercialDetailModelObj obj=new SpercialDetailModelObj();
			     obj.code=jsonObject.getInt("code");
			     
			     
			     // data must be a single object rather than an array. All six of its keys are read
			     // with throwing getters, so one missing or non-numeric field makes the converter
			     // log the error and return null, not a partly filled model.
			     JSONObject job=jsonObject.getJSONObject("data");					
			     SpercialDetailModel cm=new SpercialDetailModel();
				 cm.setContent(job.getString("content"));
				 cm.setCreatetime(job.getString("createtime"));					
				 cm.setTitle(job.getString("title"));
				 cm.setType(job.getInt("type"));
				 cm.setIstop(job.getInt("istop"));
				 cm.setId(job.getString("id"));
					
				 obj.setCm(cm);
				return obj;	
				} catch (JSONException e) {
					SystemUtils.error(e.getMessage(), e);
				}
				return null;
			}   
	 }
	
}
