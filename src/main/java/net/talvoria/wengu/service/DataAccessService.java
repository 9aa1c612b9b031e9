/*
 * Static helpers that fetch a URL through IoUtils and pass the response body to a converter,
 * returning one object or a list. Each call reads the saved "user_login_sissid" preference and,
 * when it is non-empty, sends it as a Cookie header. postObject also adds device and member
 * parameters before posting, while postObjectNopar posts the parameters unchanged. Only
 * DisconnectException is caught; when isCache is set, the cache lookup supplies the content. Any
 * other exception reaches the caller.
 */
package net.talvoria.wengu.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.framework.util.SystemUtils;
import net.talvoria.framework.util.http.CommonHttpClient;
import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.exception.DisconnectException;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/*********************************
 * This is base Data Service
 */
public class DataAccessService {
	
	public static CommonHttpClient commonHttpClient = new CommonHttpClient(80);

	/**
	 * Always returns null, so the cache fallback in the callers leaves content null.
	 */
	private static String getStringFromCache(String apiCode){
		return null;
	}
	
	/**
	 * 通过GET请求取得Object，断网时可从缓存中获取
	 */
	public static Object getObject(Context context,String url,String enc,boolean isCache,IObjectConvert convert,boolean isSaveCookie){
		String content = null;

	      // Stays null when no cookie is stored, so the request is then sent without extra
	      // headers.
	      Header[] headers = null;
	      try {
	    	  //添加HTTP头
	          String cookie = PrefsUtil.get(context).getString("user_login_sissid", "");
	          if (cookie != null && (!"".equals(cookie))) { 
		          // Only the part before the first ';' is sent, e.g. "sid=abc" from "sid=abc;
		          // path=/"; a value without a ';' is sent whole.
		          cookie = cookie.split(";")[0];
	    	      Header sid = new BasicHeader("Cookie", cookie);  
		    	  headers = new Header[] {sid};
	    	  }
	    	  
	    	  //HTTP请求
	    	  content = IoUtils.getUrlContent(url,context, headers, null, enc,isSaveCookie);
	      } catch (DisconnectException e) {
	    	  //如果错误则从缓存中获取JSON字符串
	    	  if(isCache){
	    		  // The lookup does not use the request here; with the current cache method this
	    		  // yields null, and getObject then returns null.
	    		  content = getStringFromCache(content);
	    	  }
	      }
		
		//对JSON字符串也行转换
		Object obj = null;
		// A missing body skips the converter and returns null; the converter may also return null
		// for content it cannot parse.
		if(content != null){
			obj = convert.convert(content);
		}
		
		return obj;
	}
	
	
	/**
	 * 通过POST请求取得Object，附带会员ID和设备号
	 */
	public static Object postObject(Context context,RequestParams rpms,String url,String enc,boolean isCache,IObjectConvert convert,boolean isSaveCookie){
		String content = null;
		
	      Header[] headers = null;
	      try {
	    	  //添加HTTP头
	          String cookie = PrefsUtil.get(context).getString("user_login_sissid", "");
	          if (cookie != null && !"".equals(cookie)) { 
	        	  cookie = cookie.split(";")[0];
	        	  Header sid = new BasicHeader("Cookie",cookie);
	        	  headers = new Header[] {sid};
	          }
	    	  
	    	  //对于POST的提交需要提交会员ID和设备号两个参数
	    	  String userID = PrefsUtil.get(context).getString("user_id","");
	    	  // Values the caller already put in rpms take precedence; otherwise the caller's rpms
	    	  // object is changed in place. rpms must be non-null because has is called on it.
	    	  if(!rpms.has("androidid")){
	    		  rpms.put("androidid",DeviceInfo.instance(context).androidID);
	    	  }
	    	  if(!rpms.has("userid")){//userid
	    		  // Replacing a null userID with "" means the userid parameter is always sent,
	    		  // empty for a user who is not logged in.
	    		  if(userID == null){
	    			  userID = "";
	    		  }
	    		  rpms.put("userid",userID);
	    	  }
	    	  
	    	  //HTTP请求
	    	  content = IoUtils.postUrlContent(url,context, headers, rpms, enc,isSaveCookie);
	      } catch (DisconnectException e) {
	    	  //如果错误则从缓存中获取JSON字符串
	    	  if(isCache){
	    		  content = getStringFromCache(content);
	    	  }
	      }
		
		//对JSON字符串也行转换
		Object obj = null;
		if(content != null){
			obj = convert.convert(content);
		}
		
		return obj;
	}
	/**
	 * 通过POST请求取得Object，不附加会员ID和设备号
	 */
	public static Object postObjectNopar(Context context,RequestParams rpms,String url,String enc,boolean isCache,IObjectConvert convert,boolean isSaveCookie){
		// Same flow as postObject, but rpms is sent exactly as given, with no androidid or userid
		// added.
		String content = null;
		
	      Header[] headers = null;
	      try {
	    	  //添加HTTP头
	          String cookie = PrefsUtil.get(context).getString("user_login_sissid", "");
	          if (cookie != null && !"".equals(cookie)) { 
	        	  cookie = cookie.split(";")[0];
	        	  Header sid = new BasicHeader("Cookie",cookie);
	        	  headers = new Header[] {sid};
	          }
	    	  
	    	  //HTTP请求
	    	  content = IoUtils.postUrlContent(url,context, headers, rpms, enc,isSaveCookie);
	      } catch (DisconnectException e) {
	    	  //如果错误则从缓存中获取JSON字符串
	    	  if(isCache){
	    		  content = getStringFromCache(content);
	    	  }
	      }
		
		//对JSON字符串也行转换
		Object obj = null;
		if(content != null){
			obj = convert.convert(content);
		}
		
		return obj;
	}
	/**
	 * 获取List
	 */
	public static List list(Context context,String url,String enc,boolean isCache,IArrayConvert convert){
		// Returned as-is when there is no content, so a failed fetch gives an empty list rather
		// than null.
		List lst = new ArrayList();
		String content = null;
		
	      Header[] headers = null;
	      try {
	    	  //添加HTTP头
	          String cookie = PrefsUtil.get(context).getString("user_login_sissid", "");
	          if (cookie != null && !"".equals(cookie)) { 
	        	  cookie = cookie.split(";")[0];
	        	  Header sid = new BasicHeader("Cookie",cookie);
	        	  headers = new Header[] {sid};
	          }
	          
	    	  //HTTP请求
	    	  content = IoUtils.getUrlContent(url,context, headers, null, enc,true);
	    	  // The cookie flag passed to getUrlContent above is fixed to true here; list has no
	    	  // isSaveCookie parameter.
	    	  SystemUtils.debug("list url:"+url+",content:"+content);
	      } catch (DisconnectException e) {
	    	  //如果错误则从缓存中获取JSON字符串
	    	  if(isCache){
	    		  content = getStringFromCache(content);
	    	  }
	      }
		
		//对JSON字符串也行转换
		if(content != null){
			// Replaces the empty default with whatever the converter returns for the body.
			lst = convert.convert(content);
		}
		
		return lst;
	}
}
