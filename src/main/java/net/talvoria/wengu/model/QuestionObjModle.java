/*
 * Fetches pages of question items from several server endpoints and turns each JSON reply into a
 * QuestionObjModle holding the reply code and a list of QuestionModel entries. Every static query
 * method follows the same path: it fills a parameter map, expands its URL template through
 * UrlHelper.buildUrlWithNameParams, and hands the URL with a QuestionObjectConvert to
 * DataAccessService.getObject, casting the result back. The converter is the only code here that
 * reads the JSON layout, so all queries share its parsing rules. Every query asks for the same
 * page size, taken from the shared static PromotionList_MAX.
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
import net.talvoria.wengu.utils.DebugUtils;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionObjModle {
	
	
	// 每页最大数量
		private static int PromotionList_MAX = 20;

  /**
   * Copied unchanged from the reply's code field by the converter.
   */
  public int code;  
  /**
   * One entry per element of the reply's data array, in server order; only the converter sets it.
   */
  public List<QuestionModel> qModel; 
   
  
  public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}


	public List<QuestionModel> getqModel() {
		return qModel;
	}

	public void setqModel(List<QuestionModel> qModel) {
		this.qModel = qModel;
	}
	
	/**
	 * 获取我的问题
	 * @param context
	 * @param pagenum 页数
	 * @return
	 */
	public static QuestionObjModle questionList(Context context,int pagenum)
	{
		// When no user is logged in, userid and loginname fall back to empty strings, so the
		// request is still sent with those two values blank.
		QuestionObjectConvert convert=new QuestionObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();		
		requestParams.put("pagenum", Integer.toString(pagenum));
		requestParams.put("pagesize", Integer.toString(PromotionList_MAX));
		requestParams.put("userid", WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getId():"");		
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		requestParams.put("loginname", WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getName():"");
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/question/myquestion?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}", requestParams,context);
		// The cast relies on the converter, which only builds QuestionObjModle instances or
		// returns null.
		return (QuestionObjModle)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
	}
	
	/**
	 * 获取我的评论
	 * @param context
	 * @param pagenum 页数
	 * @return
	 */
	public static QuestionObjModle reviewList(Context context,int pagenum)
	{
		// Has the same request shape as questionList and differs only in the endpoint template, so
		// both fill the same five parameters.
		QuestionObjectConvert convert=new QuestionObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();		
		requestParams.put("pagenum", Integer.toString(pagenum));
		requestParams.put("pagesize", Integer.toString(PromotionList_MAX));
		requestParams.put("userid", WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getId():"");		
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		requestParams.put("loginname", WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getName():"");
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/comment/mycomment?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}", requestParams,context);
		return (QuestionObjModle)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
	}
	
	/**
	 * Passes asktype both as a request parameter and into the converter, so items whose JSON lacks
	 * an asktype key are still tagged with the type that was asked for. No userid is put in the
	 * map here, although the template names it.
	 */
	public static QuestionObjModle expertQuestionList(Context context,int pagenum,int asktype,String  expertid )
	{
		QuestionObjectConvert convert=new QuestionObjectConvert(asktype);
		Map<String, String> requestParams = new HashMap<String, String>();		
		requestParams.put("asktype", asktype+"");
		requestParams.put("pagenum", Integer.toString(pagenum));
		requestParams.put("pagesize", Integer.toString(PromotionList_MAX));
		// expertid goes in unchanged, without any check for null or empty.
		requestParams.put("investmentadviserid",expertid);
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		requestParams.put("loginname", WenguApp.getCurrUserModel()!=null?WenguApp.getCurrUserModel().getName():"");
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/user/qestionforinvestmentadviser?asktype={:asktype}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&investmentadviserid={:investmentadviserid}&loginname={:loginname}&androidid={:androidid}&userid={:userid}", requestParams,context);
		return (QuestionObjModle)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
	}
	
	public static QuestionObjModle stockQuestionList(String content,int pagenum,Context context)
	{
		// Searches by free text: content is sent unchanged, type is fixed to question, and no user
		// fields are added.
		QuestionObjectConvert convert=new QuestionObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();		
		requestParams.put("type","question");
		requestParams.put("content",content);
		requestParams.put("pagenum", Integer.toString(pagenum));
		requestParams.put("pagesize", Integer.toString(PromotionList_MAX));
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/find/search?type={:type}&content={:content}&pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}", requestParams,context);
		return (QuestionObjModle)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
	}
	
	
	public static QuestionObjModle allQuestionList(int pagenum,Context context)
	{
		// Lists questions with no user filter; only paging and channel are put in the map.
		QuestionObjectConvert convert=new QuestionObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();		
		requestParams.put("pagenum", Integer.toString(pagenum));
		requestParams.put("pagesize", Integer.toString(PromotionList_MAX));
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/user/allquestion?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}", requestParams,context);
		return (QuestionObjModle)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
	}
	
	public static QuestionObjModle userQuestionList(int pagenum,String uid,Context context)
	{
		QuestionObjectConvert convert=new QuestionObjectConvert();
		Map<String, String> requestParams = new HashMap<String, String>();		
		requestParams.put("pagenum", Integer.toString(pagenum));
		requestParams.put("pagesize", Integer.toString(PromotionList_MAX));
		requestParams.put("channel", DeviceInfo.instance(context).channel);
		// Uses the given uid as userid instead of the logged-in user, so this can list another
		// user's questions.
		requestParams.put("userid", uid);
		String url=UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/his/hisquestion?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&userid={:userid}&androidid={:androidid}", requestParams,context);
		return (QuestionObjModle)DataAccessService.getObject(context, url, "utf-8", true, convert, false);	
	}
	
	
	/**
	 * Parses the JSON layout shared by every query above. The asktype field is the fallback type
	 * stamped on items that carry no asktype key; with the no-argument constructor it stays at the
	 * int default of 0.
	 */
	static class QuestionObjectConvert extends AbstractJSONObjectConvert
	{
		private int asktype;
		public QuestionObjectConvert(int ask)
		{
			this.asktype=ask;
		}
		public QuestionObjectConvert()
		{
			
		}
		@Override
		public Object convert(JSONObject jsonObject) {			
			// Logs the whole raw reply before parsing.
			DebugUtils.println("haha    "+jsonObject.toString());
			try {
				QuestionObjModle qom=new QuestionObjModle();
				List<QuestionModel> qms=new ArrayList<QuestionModel>();
				// code and data are read with the throwing getters, so a reply missing either key
				// ends in the catch block and null is returned instead of a partial object.
				qom.code=jsonObject.getInt("code");
				JSONArray jarray=jsonObject.getJSONArray("data");
				for(int i=0;i<jarray.length();i++)
				{ 
					QuestionModel qm=new QuestionModel();
					JSONObject job=jarray.getJSONObject(i);
					// Type rule: a missing key takes the converter's asktype, for example 2 from
					// expertQuestionList(ctx, 1, 2, id); the literal text null maps to 3; any
					// other value must parse as an int, or the whole page fails.
					if(job.has("asktype"))
					{
						if(job.getString("asktype").equals("null"))
						{
							qm.setAsktype(3);
						}
						else
						{
							qm.setAsktype(job.getInt("asktype"));
						}
					}
					else
					{
						qm.setAsktype(asktype);
					}
					// id, specifiedinvestmentadviserid, badnum and praisenum are optional and keep
					// their model defaults when absent. questiontime, questioncontent, questioner,
					// stockcode and stockname are required, so one missing key in any item drops
					// the entire page.
					if(job.has("id"))
						qm.setId(job.getString("id"));
					
					qm.setQeustiontime(job.getString("questiontime"));
					qm.setQuestioncontent(job.getString("questioncontent"));
					qm.setQuestioner(job.getString("questioner"));
					if(job.has("specifiedinvestmentadviserid"))
					qm.setSpecifiedinvestmentadviserid(job.getString("specifiedinvestmentadviserid"));
					qm.setStockcode(job.getString("stockcode"));
					qm.setStockname(job.getString("stockname"));
					if(job.has("badnum"))
					qm.setBadnum(job.getInt("badnum"));
					if(job.has("praisenum"))
					qm.setPraisenum(job.getInt("praisenum"));
					
					if(job.has("answer"))
					{
						// Only the first element of the answer array is kept. An empty array
						// leaves the question without an answer, and a kept answer must carry all
						// six fields or the page fails.
						JSONArray ans=job.getJSONArray("answer");
						if(ans!=null && ans.length()>0)
						{
							JSONObject answerobj=ans.getJSONObject(0);
							AnswerModel am=new AnswerModel();
							am.setAnswercontent(answerobj.getString("answercontent"));
							am.setAnswertime(answerobj.getString("answertime"));
							am.setId(answerobj.getString("id"));
							am.setInvestmentadviserid(answerobj.getString("investmentadviserid"));
							am.setName(answerobj.getString("name"));
							am.setQuestionid(answerobj.getString("questionid"));
							qm.setAnswer(am);
						}
					}
					qms.add(qm);
				}
				qom.setqModel(qms);
				return qom;
			} catch (JSONException e) {
				// The error is only logged; the method then falls through to return null, which is
				// the converted result callers must expect on failure.
				SystemUtils.error(e.getMessage(), e);
			}
			return null;
		}
	}
}
