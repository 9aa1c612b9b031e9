/*
 * Parses a JSON object whose "data" member is an array of objects, converts each element through
 * jsonObjectConvert and collects the non-null results into a list.
 */
package net.talvoria.wengu.service;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.framework.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJSONArrayConvert implements IArrayConvert{
	/**
	 * 转换
	 */
	public final List convert(String content){
		List lst = new ArrayList();
		try {
			JSONObject jo = new JSONObject(content);
			JSONArray joa = jo.getJSONArray("data");
			
			for(int i=0;i<joa.length();i++){
				Object obj = jsonObjectConvert(joa.getJSONObject(i));
				if(obj != null){
					lst.add(obj);
				}
			}
		} catch (JSONException e) {
			// A parse error, a missing "data" array or a non-object element is logged and ends the
			// loop, so the list holds whatever was converted before that point.
			SystemUtils.error(e.getMessage(), e);
		}
		
		return lst;
	}
	
	/**
	 * 将JSONObject转换为对象
	 * @param json
	 * @return
	 */
	public abstract Object jsonObjectConvert(JSONObject json);
}
