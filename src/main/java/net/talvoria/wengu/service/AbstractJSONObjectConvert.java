/*
 * Parses the whole content as one JSON object and passes it to the subclass's convert(JSONObject);
 * text that is not a JSON object yields null instead of an exception.
 */
package net.talvoria.wengu.service;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJSONObjectConvert implements IObjectConvert{
	/**
	 * 转换
	 */
	public final Object convert(String content){
		Object obj = null;
		
		try {
			JSONObject jo = new JSONObject(content);
			obj = convert(jo);
		}catch(JSONException e){
			
		}
		
		return obj;
	}
	
	/**
	 * 将JSONObject转换为对象
	 * @param json
	 * @return
	 */
	public abstract Object convert(JSONObject json);
}
