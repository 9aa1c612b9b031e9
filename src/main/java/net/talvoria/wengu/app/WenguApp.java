/*
 * Application subclass that keeps process-wide static state: the application context and shared
 * preferences captured in onCreate, a lazily built current UserModel, and a question map. The
 * model is filled from three preference keys and refreshed field by field through updateUserModel,
 * so the preference must be written before that call.
 */
package net.talvoria.wengu.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import net.talvoria.wengu.model.UserModel;
import net.talvoria.wengu.tools.util.PrefsUtil;

public class WenguApp extends Application {

	/**
	 * Set in onCreate and null until the Application has been created.
	 */
	private static Context context;
	/**
	 * Read by createUserModel and updateUserModel, so both need onCreate to have run first.
	 */
	private static SharedPreferences sp;
	private static UserModel currUserModel=null;
	private static Map<String, Boolean> questions = new HashMap<String, Boolean>();
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	public boolean mainsicu = false;
	
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		sp = PrefsUtil.get(getAppContext());
	}


	
	public static Context getAppContext() {
		return context;
	}
	
	public static Map<String, Boolean> getQuestion(){
		if(questions==null){
			questions = new HashMap<String, Boolean>();
		}
		return questions;
	}

	/**
	 * 设置一个UserModel
	 * @param um
	 */
	public static void setcurrUserModel(UserModel um){
		currUserModel = um;
	}
	/**
	 * 获取UserModel
	 * @return
	 */
	public static synchronized UserModel getCurrUserModel(){
		// A cached model is returned as is; otherwise one is built from preferences and kept for
		// later calls.
		return currUserModel!=null ? currUserModel:createUserModel();
	}
	/**
	 * 创建UserModel
	 * @return
	 */
	public static UserModel createUserModel(){
		String username = sp.getString("user_login_name", null);
		String id = sp.getString("user_id", null);
		String img = sp.getString("user_headimage",null);
		// With no stored login name an empty model is cached, and any stored id or head image is
		// ignored.
		if(username==null){
			currUserModel = new UserModel();
		}else{
			currUserModel = new UserModel();
			currUserModel.setHeadimg(img);
			currUserModel.setId(id);
			currUserModel.setName(username);
		}
		return currUserModel;
	}
	
	/**
	 * 对模型的属性进行更新
	 * @param type
	 */
	public synchronized static void updateUserModel(String type){
		// Each known key refreshes only that field on the cached model, with "" as the default
		// where createUserModel uses null; any other key refreshes the head image.
		if(type.equals("user_headimage")){
			if(currUserModel!=null)currUserModel.setHeadimg(sp.getString("user_headimage", ""));
			else createUserModel();
		}else if(type.equals("user_id")){
			if(currUserModel!=null)currUserModel.setId(sp.getString("user_id", ""));
			else createUserModel();
		}else if(type.equals("user_login_name")){
			if(currUserModel!=null)currUserModel.setName(sp.getString("user_login_name", ""));
			else createUserModel();
		}else{
			if(currUserModel!=null)
				currUserModel.setHeadimg(sp.getString("user_headimage", ""));
			else createUserModel();
		}
	}
	
	
}
