/*
 * Holds the signed-in user's id, name, reply code and head image, plus an optional map from stock
 * code to MyStockModel. login posts the login name, verify code, message id, device channel and
 * push client id to the validate endpoint and lets LoginObjectConvert build the UserModel from the
 * JSON reply. getCurrentUser reads the current user kept by WenguApp.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import com.igexin.sdk.PushManager;

import java.util.Collection;
import java.util.Map;

import net.talvoria.framework.util.SystemUtils;
import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {

	private String id = "";
	private String name = "";
	private int code = 0;
	private String headimg = "";

	/**
	 * Stays null until setSelectedStock is called; getstocks returns it as is, so callers may get
	 * null.
	 */
	private Map<String, MyStockModel> selectedStock = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setSelectedStock(Map<String, MyStockModel> selectedStock) {
		this.selectedStock = selectedStock;
	}

	public Map<String, MyStockModel> getstocks() {
		return this.selectedStock;
	}

	public MyStockModel getSelectedStock(String stockCode) {
		// Returns null both when no map is set and when the code is not in it.
		return selectedStock == null ? null : selectedStock.get(stockCode);
	}

	public void addSelectedStock(Collection<MyStockModel> stockList) {

	}

	public void removeSelectedStock(String stockCode) {

	}

	public static UserModel getCurrentUser() {
		return WenguApp.getCurrUserModel();
	}
	
	/**
	 * The result is the converter's output, so a reply that cannot be parsed yields null, and a
	 * failed login yields a model whose code is not success.
	 */
	public static UserModel login(String loginname, String passwdMd5,Context context,String vcode,String msgid) {
		RequestParams requestParams = new RequestParams();
		LoginObjectConvert loc = new LoginObjectConvert();
		requestParams.put("loginname", loginname);
		requestParams.put("verifycode", vcode);
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		requestParams.put("msgid", msgid);
		requestParams.put("clientid", PushManager.getInstance().getClientid(context));
		return (UserModel) DataAccessService.postObject(context,requestParams, "https://api.stockapp.example/api/user/validateuser", "utf-8", true, loc, true);
	}

	/**
	 * Always creates a model first; userid, headimg and loginname are read only when code equals
	 * VerifiBackCodeUtils.BACK_SUCCESS, otherwise they keep their "" defaults.
	 */
	static class LoginObjectConvert extends AbstractJSONObjectConvert {

		@Override
		public Object convert(JSONObject jsonObject) {
			UserModel model = null;
			try {
				model = new UserModel();
				if(jsonObject.getInt("code")==VerifiBackCodeUtils.BACK_SUCCESS) {
					model.id = jsonObject.getString("userid");
					model.headimg = jsonObject.getString("headimg");
					model.name = jsonObject.getString("loginname");
				}
				// Set after the branch in every case, so callers check getCode to tell success
				// from failure; a missing key or non-int code lands in the catch and the result
				// becomes null.
				model.code = jsonObject.getInt("code");
			} catch (JSONException e) {
				SystemUtils.error(e.getMessage(), e);
				model = null;
			}
			return model;
		}
	}

}
