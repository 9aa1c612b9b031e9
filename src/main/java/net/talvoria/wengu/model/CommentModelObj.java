/*
 * Fetches one page of comments on a question and converts the JSON reply into a CommentModelObj
 * with the response code and a CommentModel list. commentForList builds the URL through UrlHelper
 * and passes CommentObjectConvert to DataAccessService, which applies it to the parsed response.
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

public class CommentModelObj {
	int code;
	List<CommentModel>comments;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<CommentModel> getComments() {
		return comments;
	}

	public void setComments(List<CommentModel> comments) {
		this.comments = comments;
	}

	
	/**
	 * Pagenum arrives as a string and is passed on unchanged, while the page size is always sent
	 * as "20". The result is whatever DataAccessService yields, cast to CommentModelObj.
	 */
	public static CommentModelObj commentForList(String qid,String pagenum,Context context){
		CommentObjectConvert convert = new CommentObjectConvert();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("questionid", qid);
		requestParams.put("pagesize", "20");
		requestParams.put("pagenum", pagenum);
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		String urlTemplate="http://api.stockhelper.example/api/user/commentforquestion?questionid={:questionid}&pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}";
		String url = UrlHelper.buildUrlWithNameParams(urlTemplate,requestParams, context);
		return (CommentModelObj) DataAccessService.getObject(context, url,
				"utf-8", true, convert, false);
	}
	
	static class CommentObjectConvert extends AbstractJSONObjectConvert{

		@Override
		public Object convert(JSONObject jsonObject) {
			try {
				CommentModelObj obj = new CommentModelObj();
				List<CommentModel> qms = new ArrayList<CommentModel>();
				
				// The seven item keys plus "code" and "data" are all required; a missing one or a
				// wrong type throws JSONException, which is logged and turns the whole result into
				// null. An empty "data" array gives an empty list.
				obj.code=jsonObject.getInt("code");
				JSONArray jarray = jsonObject.getJSONArray("data");
				for(int i=0;i<jarray.length();i++){
					JSONObject commentobj = jarray.getJSONObject(i);
					CommentModel cm = new CommentModel();
					cm.setId(commentobj.getString("id"));
					cm.setAudit(commentobj.getInt("audit"));
					cm.setComment(commentobj.getString("comment"));
					cm.setCommenttime(commentobj.getString("commenttime"));
					cm.setLoginname(commentobj.getString("loginname"));
					cm.setUsername(commentobj.getString("username"));
					cm.setQuestionid(commentobj.getString("questionid"));
					
					qms.add(cm);
				}
				obj.setComments(qms);
				
				return obj;
			} catch (JSONException e) {
				SystemUtils.error(e.getMessage(), e);
			}
			
			return null;
		}

	}

}
