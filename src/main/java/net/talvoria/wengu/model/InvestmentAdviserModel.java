/*
 * Holds one investment adviser's profile and fetches advisers and active users from the server,
 * turning each JSON object into an InvestmentAdviserModel. Each static fetch method fills a
 * parameter map, builds a URL through UrlHelper and passes it with a converter to
 * DataAccessService. List endpoints use an array converter that hands each element to an object
 * converter it owns. InvestmentAdviserObjectConvert builds picture URLs from the static
 * sharedContext, which its constructor sets, so a converter must be constructed before convert
 * runs. UserAdviserObjectConvert reuses this model for user records by placing user fields into
 * adviser fields.
 */
package net.talvoria.wengu.model;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvoria.framework.util.SystemUtils;
import net.talvoria.wengu.PageList;
import net.talvoria.wengu.service.AbstractJSONArrayConvert;
import net.talvoria.wengu.service.AbstractJSONObjectConvert;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static PromotionList_MAX, contrext and sharedContext are not written when an instance is
 * serialized; only the instance fields are.
 */
public class InvestmentAdviserModel implements Serializable {
    public InvestmentAdviserModel()
    {
    }

    public String getCompanyname()
    {
        return companyname;
    }

    public void setCompanyname(String companyname)
    {
        this.companyname = companyname;
    }

    public String getSimpleintroduce()
    {
        return simpleintroduce;
    }

    public void setSimpleintroduce(String simpleintroduce)
    {
        this.simpleintroduce = simpleintroduce;
    }

    public int getBadnum()
    {
        return badnum;
    }

    public void setBadnum(int badnum)
    {
        this.badnum = badnum;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * After the adviser converter this holds a full preview URL; after the user converter it holds
     * the raw headimg value.
     */
    public String getPicture()
    {
        return picture;
    }

    public void setPicture(String picture)
    {
        this.picture = picture;
    }

    public String getCompanyid()
    {
        return companyid;
    }

    public void setCompanyid(String companyid)
    {
        this.companyid = companyid;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getEnablepromotion()
    {
        return enablepromotion;
    }

    public void setEnablepromotion(String enablepromotion)
    {
        this.enablepromotion = enablepromotion;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getCertificatenumber()
    {
        return certificatenumber;
    }

    public void setCertificatenumber(String certificatenumber)
    {
        this.certificatenumber = certificatenumber;
    }

    public int getSortnum()
    {
        return sortnum;
    }

    public void setSortnum(int sortnum)
    {
        this.sortnum = sortnum;
    }

    public int getPraisenum()
    {
        return praisenum;
    }

    public void setPraisenum(int praisenum)
    {
        this.praisenum = praisenum;
    }

    /**
     * Stored as a float, though both converters fill it from an int.
     */
    public float getAnswernum()
    {
        return answernum;
    }

    public void setAnswernum(float answernum)
    {
        this.answernum = answernum;
    }

    public int getRecommend()
    {
        return recommend;
    }

    public void setRecommend(int recommend)
    {
        this.recommend = recommend;
    }

    public static int getPromotionList_MAX()
    {
        return PromotionList_MAX;
    }

    /**
     * promotionList(pagenum, context) and userList read the static at call time, so a change here
     * affects every later call to either of them.
     */
    public static void setPromotionList_MAX(int promotionList_MAX)
    {
        PromotionList_MAX = promotionList_MAX;
    }

    /**
     * Fetches one adviser by id and passes context to the converter so that it can build the
     * picture URL.
     */
    public static InvestmentAdviserModel findById(String id, Context context)
    {
        InvestmentAdviserObjectConvert convert = new InvestmentAdviserObjectConvert(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", id);
        return (InvestmentAdviserModel) DataAccessService.getObject(context, UrlHelper.buildAPIUrlWithNameParams("/InvestmentAdviser/GetData?id={:id}&androidid={:androidid}&userid={:userid}", requestParams, context), "utf-8", true, convert, false);
    }

    public static PageList<InvestmentAdviserModel> getPage(int pagenum)
    {
        return null;
    }

    /**
     * Fetches the recommended advisers for the device channel; no pagenum or pagesize is added to
     * the request.
     */
    public static List promotionList(Context context)
    {
        InvestmentAdviserArrayConvert convert = new InvestmentAdviserArrayConvert(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("channel", DeviceInfo.instance(context).channel);
        return DataAccessService.list(context, UrlHelper.buildAPIUrlWithNameParams("/api/user/recommendinvestmentadviser?channel={:channel}&androidid={:androidid}&userid={:userid}", requestParams, context), "utf-8", true, convert);
    }

    /**
     * Pages through all advisers, asking for PromotionList_MAX entries per page (20 unless changed
     * through the setter).
     */
    public static List promotionList(int pagenum, Context context)
    {
        InvestmentAdviserArrayConvert convert = new InvestmentAdviserArrayConvert(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("channel", DeviceInfo.instance(context).channel);
        requestParams.put("pagenum", String.valueOf(pagenum));
        requestParams.put("pagesize", String.valueOf(PromotionList_MAX));
        return DataAccessService.list(context, UrlHelper.buildAPIUrlWithNameParams("/api/user/allinvestmentadviser?pagesize={:pagesize}&pagenum={:pagenum}&androidid={:androidid}&userid={:userid}", requestParams, context), "utf-8", true, convert);
    }

    /**
     * Pages through active users with the same page size. Each element is mapped by
     * UserAdviserObjectConvert, so the returned list holds InvestmentAdviserModel objects whose
     * fields carry user data.
     */
    public static List userList(int pagenum, Context context)
    {
        UserAdviserArrayConvert convert = new UserAdviserArrayConvert();
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("channel", DeviceInfo.instance(context).channel);
        requestParams.put("pagenum", String.valueOf(pagenum));
        requestParams.put("pagesize", String.valueOf(PromotionList_MAX));
        return DataAccessService.list(context, UrlHelper.buildAPIUrlWithNameParams("/api/user/activeuser?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}", requestParams, context), "utf-8", true, convert);
    }

    private String id;
    private String certificatenumber;
    private String companyid;
    private String description;
    private String name;
    private String picture;
    private String companyname;
    private String title;
    private float answernum;
    private String simpleintroduce;
    private int recommend;
    private int sortnum;
    private int praisenum;
    private String enablepromotion;
    private int badnum;
    /**
     * Default page size for the paged list calls; it can be changed through setPromotionList_MAX.
     */
    private static int PromotionList_MAX = 20;
    /**
     * The context of the most recently built InvestmentAdviserArrayConvert.
     */
    public static Context contrext;

    /**
     * Converts a JSON array by passing each element to the single InvestmentAdviserObjectConvert
     * it owns.
     */
    static class InvestmentAdviserArrayConvert extends AbstractJSONArrayConvert
    {

        public Object jsonObjectConvert(JSONObject jsonObject)
        {
            return convert.convert(jsonObject);
        }

        private InvestmentAdviserObjectConvert convert;

        /**
         * Hands context to its object converter, which builds the picture URLs with it, and keeps it in
         * the shared static contrext.
         */
        public InvestmentAdviserArrayConvert(Context context)
        {
            convert = new InvestmentAdviserObjectConvert(context);
            InvestmentAdviserModel.contrext = context;
        }
    }

    static class InvestmentAdviserObjectConvert extends AbstractJSONObjectConvert
    {

        /**
         * Every key read here is required. A missing or mistyped key throws JSONException, which
         * is logged and makes the result for that element null rather than a partly filled
         * adviser.
         */
        public Object convert(JSONObject jsonObject)
        {
            InvestmentAdviserModel adviser = null;
            try
            {
                adviser = new InvestmentAdviserModel();
                adviser.id = jsonObject.getString("id");
                adviser.certificatenumber = jsonObject.getString("certificatenumber");
                adviser.companyid = jsonObject.getString("companyid");
                adviser.description = jsonObject.getString("description");
                adviser.name = jsonObject.getString("name");
                adviser.answernum = jsonObject.getInt("answernum");
                Map<String, String> requestParams = new HashMap<String, String>();
                // The JSON "picture" value is an image id, not a URL. It becomes the imageid
                // parameter of a preview URL built with sharedContext, which is the context of the
                // most recently constructed converter.
                requestParams.put("imageid", jsonObject.getString("picture"));
                adviser.picture = UrlHelper.buildUrlWithNameParams("http://api.stockapp.example/api/viewimage/previewImage?imageid={:imageid}&androidid={:androidid}&userid={:userid}", requestParams, sharedContext);
                // The stored count is the JSON answernum plus 5000, so a reply of 12 gives 5012.
                adviser.answernum = jsonObject.getInt("answernum") + 5000;
                adviser.sortnum = jsonObject.getInt("sortnum");
                adviser.recommend = jsonObject.getInt("recommend");
                adviser.simpleintroduce = jsonObject.getString("simpleintroduce");
                adviser.companyname = jsonObject.getString("companyname");
                adviser.praisenum = jsonObject.getInt("praisenum");
                adviser.badnum = jsonObject.getInt("badnum");
                adviser.title = jsonObject.getString("title");
            }
            catch(JSONException e)
            {
                SystemUtils.error(e.getMessage(), e);
                return null;
            }
            return adviser;
        }

        public static Context sharedContext;

        /**
         * Each construction overwrites the static sharedContext that all instances share.
         */
        public InvestmentAdviserObjectConvert(Context context)
        {
            sharedContext = context;
        }
    }

    /**
     * Array converter for the active-user endpoint. It keeps one UserAdviserObjectConvert and
     * takes no context, because user pictures are stored as given.
     */
    static class UserAdviserArrayConvert extends AbstractJSONArrayConvert
    {

        public Object jsonObjectConvert(JSONObject jsonObject)
        {
            return convert.convert(jsonObject);
        }

        private UserAdviserObjectConvert convert;

        public UserAdviserArrayConvert()
        {
            convert = new UserAdviserObjectConvert();
        }
    }

    static class UserAdviserObjectConvert extends AbstractJSONObjectConvert
    {

        /**
         * Maps a user record onto adviser fields: nickname goes to certificatenumber, loginname to
         * both description and name, headimg to picture unchanged, and questionnum to answernum.
         * All other fields keep their Java defaults of null or 0. All five keys are required; a
         * missing one gives null.
         */
        public Object convert(JSONObject jsonObject)
        {
            InvestmentAdviserModel adviser = null;
            try
            {
                adviser = new InvestmentAdviserModel();
                adviser.id = jsonObject.getString("id");
                adviser.certificatenumber = jsonObject.getString("nickname");
                adviser.description = jsonObject.getString("loginname");
                adviser.name = jsonObject.getString("loginname");
                adviser.picture = jsonObject.getString("headimg");
                adviser.answernum = jsonObject.getInt("questionnum");
            }
            catch(JSONException e)
            {
                SystemUtils.error(e.getMessage(), e);
                return null;
            }
            return adviser;
        }

        public UserAdviserObjectConvert()
        {
        }
    }

}
