/*
 * Compile-time constants for the client's network calls: a host, a success code, endpoint
 * templates grouped by feature, and integer codes for push actions and question categories.
 * Templates mark each variable with {:name}, which must be replaced with a value before a request
 * is sent, and many templates share names such as androidid and userid. Some templates are bare
 * paths with no scheme or host, while others are complete URLs, so whoever builds a request must
 * know which kind it holds. A few constants end in '?' or '=' and expect text to be appended
 * directly.
 */
package net.talvoria.wengu;

public final class Consts
{
    public static final String SPLASH_API = "http://api.stocks-app.example/api/user/welcomeindex";
    public static final int Success = 0;
    /**
     * Has no trailing slash, so the relative paths below, which all begin with '/', join it
     * without a doubled or missing slash.
     */
    public static final String API_HOST = "http://api.stocks-app.example";

    public class ErrorCode
    {
        public class NetError
        {
        }

    }

    /**
     * Nested holders group endpoints by feature. The fields in SelectedStock, the fields in
     * InvestmentAdviser other than expert_requestion, and DISCOVERY_API.topuserlist are bare
     * paths.
     */
    public final class API_PATH
    {
        public final class User
        {

            public final class SelectedStock
            {

                public static final String list = "/api/my/mystocklist?userid={:userid}&pagenum={:pagenum}&pagesize={:pagesize}&androidid={:androidid}";

                /**
                 * Every stored stock field travels in the query. Each substituted value, including
                 * stockname, must therefore be percent-encoded for the URL to stay valid.
                 */
                public static final String add = "/api/my/savemystock?userid={:userid}&id={:id}&stockcode={:stockcode}&stockname={:stockname}&hasstake={:hasstake}&stakeprice={:stakeprice}&stockprice={:stockprice}&androidid={:androidid}";

                public static final String remove = "/api/my/deletemystock?userid={:userid}&id={:id}&androidid={:androidid}";

                /**
                 * Takes the same placeholders as list but uses a different path.
                 */
                public static final String userlist = "/api/his/hisstock?userid={:userid}&pagenum={:pagenum}&pagesize={:pagesize}&androidid={:androidid}";
            }
        }

        public final class InvestmentAdviser
        {
            /**
             * Unlike the other paths, this one lacks the "/api" prefix.
             */
            public static final String findByID = "/InvestmentAdviser/GetData?id={:id}&androidid={:androidid}&userid={:userid}";
            public static final String promotionList = "/api/user/recommendinvestmentadviser?channel={:channel}&androidid={:androidid}&userid={:userid}";
            public static final String promotionlistall = "/api/user/allinvestmentadviser?pagesize={:pagesize}&pagenum={:pagenum}&androidid={:androidid}&userid={:userid}";
            /**
             * Unlike its siblings, this is a full URL, so it must not be prefixed with a host.
             */
            public static final String expert_requestion = "http://api.stocks-app.example/api/user/qestionforinvestmentadviser?asktype={:asktype}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&investmentadviserid={:investmentadviserid}&loginname={:loginname}&androidid={:androidid}&userid={:userid}";
        }
        
        /**
         * Four distinct integer codes, 1 to 4, compared as ints; they must stay unique to be told
         * apart.
         */
        public class PUSH_ACTION
        {
            public static final int question_action = 1;
            public static final int info_action = 2;
            public static final int question_action_y = 3;
            public static final int info_action_y = 4;

        }
    }

    /**
     * Category codes 1 to 4. Renumbering them would change the meaning of any code that has
     * already been stored or sent.
     */
    public final class QuestionType
    {
        public static final int Gegu = 1;
        public static final int Dapan = 2;
        public static final int Bankuai = 3;
        public static final int Zixun = 4;
    }

    public final class WENGU_API
    {
        public static final String answerforquestion = "http://api.stocks-app.example/api/user/answerforquestion?questionid={:questionid}&channel={:channel}&androidid={:androidid}&userid={:userid}";
        /**
         * savecomment, savequestion and verifycode carry no query template, so nothing they send
         * is expressed as placeholders here.
         */
        public static final String savecomment = "http://api.stocks-app.example/api/comment/savecomment";
        public static final String savequestion = "http://api.stocks-app.example/api/question/savequestion";
        public static final String commentlist = "http://api.stocks-app.example/api/user/commentforquestion?questionid={:questionid}&pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}";
        public static final String verifycode = "http://api.stocks-app.example/api/question/verifycode";
        public static final String updataAccountmoney = "http://api.stocks-app.example/api/my/updateuseraccount?accountmoney={:accountmoney}&channel={:channel}&androidid={:androidid}&userid={:userid}";

    }

    public final class STOCK_API
    {
        /**
         * Both {:key} and {:time} are substituted; the time value is embedded in the name
         * parameter after a fixed prefix.
         */
        public static final String suggest = "http://suggest3.sinajs.cn/suggest/type=11&key={:key}&name=suggestdata_{:time}";
        /**
         * {:codelist} takes one or more codes. HANGQINGGAIYAO below has the same shape, but with a
         * fixed two-code list and no placeholders.
         */
        public static final String StockInfoList = "http://hq.sinajs.cn/list={:codelist}";
        /**
         * The four chart templates differ only in the period segment of the path and share the
         * single {:code} placeholder.
         */
        public static final String K_Line_Day = "http://image.sinajs.cn/newchart/daily/n/{:code}.gif";
        public static final String K_Line_Week = "http://image.sinajs.cn/newchart/weekly/n/{:code}.gif";
        public static final String K_Line_Month = "http://image.sinajs.cn/newchart/monthly/n/{:code}.gif";
        public static final String K_Line_Hour = "http://image.sinajs.cn/newchart/min/n/{:code}.gif";
        public static final String HANGQINGGAIYAO = "http://hq.sinajs.cn/list=sh000001,sz399001";
    }

    public final class ME_API
    {

        /**
         * Ends with '/', unlike API_HOST, so joining it to a path that starts with '/' would
         * produce a doubled slash.
         */
        public static final String HOST = "http://api.stocks-app.example/";
        public static final String clearAll = "http://api.stocks-app.example/api/my/cleanbytype?type={:type}&androidid={:androidid}&userid={:userid}";
        public static final String myquestion = "http://api.stocks-app.example/api/question/myquestion?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}";
        public static final String myshare = "http://api.stocks-app.example/api/share/myfavoriteinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}";
        public static final String mycollect = "http://api.stocks-app.example/api/infomation/myfavoriteinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}";
        public static final String mycomment = "http://api.stocks-app.example/api/comment/mycomment?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&channel={:channel}&loginname={:loginname}&androidid={:androidid}";
        public static final String updateImage = "http://api.stocks-app.example/api/user/modifyheadimg";
        public static final String login = "http://api.stocks-app.example/api/user/validateuser";

        public static final String apkupdate = "http://api.stocks-app.example/api/user/checkupdate?versionno={:versionno}&channel={:channel}&androidid={:androidid}&userid={:userid}";
        /**
         * content is free text, so it must be percent-encoded when substituted; otherwise a
         * character like '&' would split the query.
         */
        public static final String backmessage = "http://api.stocks-app.example/api/user/feedback?userid={:userid}&loginname={:loginname}&imei={:imei}&androidid={:androidid}&versionno={:versionno}&content={:content}&channel={:channel}&pwdimei={:pwdimei}";

        public static final String usercollect = "http://api.stocks-app.example/api/his/hisinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&androidid={:androidid}";
        public static final String hisshare = "http://api.stocks-app.example/api/share/hisinfomation?userid={:userid}&pagesize={:pagesize}&pagenum={:pagenum}&androidid={:androidid}";
        public static final String sendsms = "http://api.stocks-app.example/api/sms/sendsms";
        public static final String validatesms = "http://api.stocks-app.example/api/sms/validatesms";

        public static final String recommend = "http://api.stocks-app.example/api/recommend/showRecommend?pagenum={:pagenum}&pagesize={:pagesize}&androidid={:androidid}&userid={:userid}";
        /**
         * Ends with '?' and has no placeholders, so the query is appended directly.
         */
        public static final String recommend_apk_downloadurl = "http://api.stocks-app.example/api/recommend/down?";

        public static final String setting_push = "http://api.stocks-app.example/api/setting/setStatus?androidid={:androidid}&userid={:userid}&ispush={:ispush}";
    }

    public final class DISCOVERY_API
    {
        public static final String allask = "http://api.stocks-app.example/api/user/allquestion?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}";
        public static final String userask = "http://api.stocks-app.example/api/his/hisquestion?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&userid={:userid}&androidid={:androidid}";
        /**
         * A bare path, unlike the other DISCOVERY_API entries, which are full URLs.
         */
        public static final String topuserlist = "/api/user/activeuser?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}";
        /**
         * Has no placeholders and is used as written.
         */
        public static final String gethottop = "http://api.stocks-app.example/api/user/hotstock";
    }

    public final class SPECIAL_API
    {
        public static final String speciallist = "http://api.stocks-app.example/api/user/infomation?pagenum={:pagenum}&pagesize={:pagesize}&channel={:channel}&androidid={:androidid}&userid={:userid}";
        public static final String specialsearch = "http://api.stocks-app.example/api/find/search?type={:type}&content={:content}&channel={:channel}&androidid={:androidid}&userid={:userid}";
        public static final String detialspecial = "http://api.stocks-app.example/api/infomation/infomationdetail?infomationid={:infomationid}&channel={:channel}&loginname={:loginname}&androidid={:androidid}&userid={:userid}";
        public static final String collectspecial = "http://api.stocks-app.example/api/infomation/savefavoriteinfomation?infomationid={:infomationid}&userid={:userid}&action={:action}&channel={:channel}&loginname={:loginname}&androidid={:androidid}&type={:type}";

        /**
         * Ends with "id=", so the id value is appended directly rather than substituted.
         */
        public static final String shareweburl = "http://api.stocks-app.example/api/share/index?id=";
        public static final String specialimage = "http://api.stocks-app.example/api/viewimage/previewImage?imageid={:imageid}&androidid={:androidid}&userid={:userid}";
        public static final String addZan = "http://api.stocks-app.example/api/question/assessquestion?questionid={:questionid}&actiontype={:actiontype}&androidid={:androidid}&channel={:channel}&userid={:userid}";
    }

}
