/*
 * Asks the server whether a newer app version exists and turns the reply into a SplashModel with
 * the offered version, description, download URL and reply code. checkUpdate stores the calling
 * Activity in the static checkContext before sending the request. The converter compares the
 * offered version with that context's DeviceInfo appVersionCode, so checkContext must be set
 * before conversion runs.
 */
package net.talvoria.wengu.model;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONObject;

public class SplashModel {
	/**
	 * Shared by all calls: a second checkUpdate replaces it, so overlapping checks read whichever
	 * Activity was stored last.
	 */
	public static Activity checkContext;
	public String apkurl;
	public int code;
	public String message;
	public int version;
	public boolean isupdate;
	
	public SplashModel(){
		// Starts true, so a reply that fails before the version comparison still reports an
		// update.
		isupdate=true;		
	}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	
	

	    public boolean isIsupdate() {
		return isupdate;
	}

	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}

	public static SplashModel checkUpdate(int oldVersion,Activity context)
	{
			checkContext=context;
			Map<String, String> requestParams = new HashMap<String, String>();
			SplashModel.SplashObjectConvert convert = new SplashModel.SplashObjectConvert();
			requestParams.put("versionno", oldVersion+"");
			requestParams.put("channel", DeviceInfo.instance(context).channel+"");
			String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/user/checkupdate?versionno={:versionno}&channel={:channel}&androidid={:androidid}&userid={:userid}", requestParams,context);
			return (SplashModel)DataAccessService.getObject(context, url, "utf-8", true, convert, false);
	}
	
	static class SplashObjectConvert extends AbstractJSONObjectConvert{

		@Override
		public Object convert(JSONObject jsonObject) {
			SplashModel model=new SplashModel();

			try {
				model.message = jsonObject.getString("description");
			    model.version = jsonObject.getInt("versionno");
			    // Example: versionno 12 against an installed appVersionCode of 10 gives true; an
			    // equal or lower number gives false.
			    model.isupdate  = model.version > DeviceInfo.instance(checkContext).appVersionCode;
			    model.apkurl = jsonObject.getString("updateurl");
			    model.code = jsonObject.getInt("code");
			} catch (Exception e) {
				
			}
			
			
			// The model is returned even after an exception. Fields read after the failing key
			// keep their defaults, such as code 0 and apkurl null.
			return model;
			}
		
		}
	}
