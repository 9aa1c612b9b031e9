/*
 * Fetches the answers to one question and turns the JSON reply into an AnswerModelObj holding the
 * response code and a list of AnswerModel. QuestionForList builds the request URL and passes
 * AnswerObjectConvert to DataAccessService, which applies it to the parsed response.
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
import net.talvoria.wengu.utils.DebugUtils;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerModelObj {
	int code;
	List<AnswerModel> aModels;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<AnswerModel> getaModels() {
		return aModels;
	}
	public void setaModels(List<AnswerModel> aModels) {
		this.aModels = aModels;
	}
	
	/**
	 * Only questionid and channel are put in the map; UrlHelper expands the template from it
	 * together with the context. The return value is whatever DataAccessService yields, cast to
	 * AnswerModelObj.
	 */
	public static AnswerModelObj QuestionForList(String qid,Context context){
		AnswerObjectConvert convert = new AnswerObjectConvert();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("questionid", qid);
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		String urlTemplate="http://api.stockhelper.example/api/user/answerforquestion?questionid={:questionid}&channel={:channel}&androidid={:androidid}&userid={:userid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate,requestParams, context);
		return (AnswerModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}
	
	
	static class AnswerObjectConvert extends AbstractJSONObjectConvert{

		@Override
		public Object convert(JSONObject jsonObject) {
			try {
				// Logs the raw reply before parsing, so a failed conversion can be traced to its
				// input.
				DebugUtils.println("ddd:  "+jsonObject.toString());
				AnswerModelObj obj = new AnswerModelObj();
				List<AnswerModel> qms = new ArrayList<AnswerModel>();
				
				// Every key read below is required: a missing key or wrong type throws
				// JSONException, which is logged and makes the whole result null rather than a
				// partial list. An empty "data" array gives an empty list, not null.
				obj.code=jsonObject.getInt("code");
				JSONArray jarray = jsonObject.getJSONArray("data");
				for(int i=0;i<jarray.length();i++){
					JSONObject answerobj = jarray.getJSONObject(i);
					AnswerModel am = new AnswerModel();
					am.setAnswercontent(answerobj.getString("answercontent"));
					am.setAnswertime(answerobj.getString("answertime"));
					am.setId(answerobj.getString("id"));
					am.setBadnum(answerobj.getInt("badnum"));
					am.setPraisenum(answerobj.getInt("praisenum"));
					am.setInvestmentadviserid(answerobj.getString("investmentadviserid"));
					am.setName(answerobj.getString("name"));
					am.setQuestionid(answerobj.getString("questionid"));
					
					qms.add(am);
				}
				obj.setaModels(qms);
				
				return obj;
			} catch (JSONException e) {
				SystemUtils.error(e.getMessage(), e);
			}
			
			return null;
		}

	}
	
	
}
