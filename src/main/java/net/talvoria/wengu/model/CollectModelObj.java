/*
 * Loads lists of information items and shares from the server: the current user's favorites,
 * another user's favorites, and search results, each as a CollectModelObj with a code and a
 * CollectModel list. Every method fills a parameter map, expands a URL template through UrlHelper
 * and calls DataAccessService with a converter. Favorite lists use FavoriteObjectConvert; searches
 * use CObjectConvert, which reads fewer fields and takes the item id from "id".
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

public class CollectModelObj {
	/**
	 * Page size sent with every paged request, so each page asks for 20 items.
	 */
	private static int PromotionList_MAX = 20;
	public List<CollectModel> cm;
	public int code;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<CollectModel> getCm() {
		return cm;
	}
	public void setCm(List<CollectModel> cm) {
		this.cm = cm;
	}
	
	/**
	 * 获取我的收藏列表
	 */
	public static CollectModelObj collectList(Context context,
			int pagenum) {
		// Pagenum is sent as text, so page 3 becomes "3" next to pagesize "20". Userid and
		// loginname come from the logged-in user and are empty strings when WenguApp has no
		// current user, so the request is still sent.
		FavoriteObjectConvert convert = new FavoriteObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pagenum",pagenum+"");
		requestParams.put("userid",WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getId():"");
		requestParams.put("pagesize", PromotionList_MAX + "");
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		requestParams.put("loginname",WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getName():"");
		String urlTemplate="http://api.stockhelper.example/api/infomation/myfavoriteinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate, requestParams, context);
		return (CollectModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}
	
	/**
	 * 获取我收藏的分享列表
	 */
	public static CollectModelObj shareList(Context context, int pagenum) {
		// Same parameters as collectList; only the endpoint path differs, listing favorited shares
		// instead of information items.
		FavoriteObjectConvert convert = new FavoriteObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pagenum",pagenum+"");
		requestParams.put("userid",WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getId():"");
		requestParams.put("pagesize", PromotionList_MAX + "");
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		requestParams.put("loginname",WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getName():"");
		String urlTemplate="http://api.stockhelper.example/api/share/myfavoriteinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate, requestParams, context);
		return (CollectModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}
	
	/**
	 * 获取他人收藏的资讯列表
	 */
	public static CollectModelObj userCollectList(Context context,String uid,int pagenum) {
		// Takes the other user's id from the caller and sends neither channel nor loginname.
		FavoriteObjectConvert convert = new FavoriteObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pagenum",pagenum+"");
		requestParams.put("userid",uid);
		requestParams.put("pagesize", PromotionList_MAX + "");
		String urlTemplate="http://api.stockhelper.example/api/his/hisinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&androidid={:androidid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate, requestParams, context);
		return (CollectModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}
	
	/**
	 * 获取他人收藏的分享
	 */
	public static CollectModelObj userShareList(Context context,String uid,int pagenum) {
		// Same parameters as userCollectList, sent to the share endpoint.
		FavoriteObjectConvert convert = new FavoriteObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("pagenum",pagenum+"");
		requestParams.put("userid",uid);
		requestParams.put("pagesize", PromotionList_MAX + "");
		String urlTemplate="http://api.stockhelper.example/api/share/hisinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&androidid={:androidid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate, requestParams, context);
		return (CollectModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}
	
	/**
	 * 按内容搜索资讯
	 */
	public static CollectModelObj searchList(String  content,Context context) {
		// Unpaged search: the fixed type "infomation" plus the search text, with no pagenum or
		// pagesize.
		CObjectConvert convert = new CObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type","infomation");
		requestParams.put("content",content);
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		String urlTemplate="http://api.stockhelper.example/api/find/search?type={:type}&content={:content}&channel={:channel}&androidid={:androidid}&userid={:userid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate, requestParams, context);
		return (CollectModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}

	/**
	 * 按内容分页搜索资讯
	 */
	public static CollectModelObj searchList(String  content,int pagenum,Context context) {
		// Paged variant of searchList; it adds pagenum and the fixed page size of 20.
		CObjectConvert convert = new CObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type","infomation");
		requestParams.put("content",content);
		requestParams.put("pagenum",pagenum+"");
		requestParams.put("pagesize", PromotionList_MAX + "");
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		String urlTemplate="http://api.stockhelper.example/api/find/search?type={:type}&content={:content}&pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate, requestParams, context);
		return (CollectModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}
	
	
	/**
	 * Parses search results. Each entry's "id" becomes infomationid, while favoritetime and userid
	 * are not read and stay unset. Any missing key throws JSONException, which is logged and
	 * yields null for the whole response.
	 */
	static class CObjectConvert extends AbstractJSONObjectConvert{

		@Override
		public Object convert(JSONObject jsonObject) {
			try {
				CollectModelObj obj = new CollectModelObj();
				List<CollectModel> qms = new ArrayList<CollectModel>();
				obj.code=jsonObject.getInt("code");
				JSONArray jarray = jsonObject.getJSONArray("data");
				for(int i=0;i<jarray.length();i++){
					JSONObject job = jarray.getJSONObject(i);
					CollectModel cm = new CollectModel();
					cm.setContent(job.getString("content"));
					cm.setCreatetime(job.getString("createtime"));
					cm.setInfomationid(job.getString("id"));
					cm.setTitle(job.getString("title"));
					cm.setType(job.getInt("type"));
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
	
	
	/**
	 * Parses favorite lists; unlike CObjectConvert it reads the id from "infomationid" and also
	 * fills favoritetime and userid. Every key is required, so one incomplete entry makes the
	 * whole result null; an empty "data" array gives an empty list.
	 */
	static class FavoriteObjectConvert extends AbstractJSONObjectConvert{

		@Override
		public Object convert(JSONObject jsonObject) {
			try {
				CollectModelObj obj = new CollectModelObj();
				List<CollectModel> qms = new ArrayList<CollectModel>();
				obj.code=jsonObject.getInt("code");
				JSONArray jarray = jsonObject.getJSONArray("data");
				for(int i=0;i<jarray.length();i++){
					JSONObject job = jarray.getJSONObject(i);
					CollectModel cm = new CollectModel();
					cm.setContent(job.getString("content"));
					cm.setCreatetime(job.getString("createtime"));
					cm.setFavoritetime(job.getString("favoritetime"));
					cm.setInfomationid(job.getString("infomationid"));
					cm.setTitle(job.getString("title"));
					cm.setType(job.getInt("type"));
					cm.setUserid(job.getString("userid"));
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
