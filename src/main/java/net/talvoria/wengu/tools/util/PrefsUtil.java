/*
 * Collects the key strings under which the app stores values in its default SharedPreferences, and
 * hands out that preferences instance.
 */
package net.talvoria.wengu.tools.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {

	/**
	 * Saved data is looked up by these string values, not by the constant names. Changing a value
	 * orphans whatever was already saved under the old one.
	 */
	public static final String DIDANZAN = "dianzan";

	public static final String USER_ID = "user_id";
	
	public static final String USER_HEADIMAGE = "user_headimage";
	
	public static final String USER_LOGIN_SISSID = "user_login_sissid";

	public static final String USER_LOGIN_NAME = "user_login_name";
	
	public static final String BACK_TIME = "back_time";
	
	public static final String COMMENT_TIME = "comment_time";
	
	public static final String TIME = "time";
	
	public static final String HOME_QUETSION_COUNT = "home_quetsion_count";

	public static final String PUSH_QUESTION_NEW = "push_question";
	
	public static final String PUSH_INFO_NEW = "push_info";
	
	/**
	 * Every key here shares this one default preferences file of the application, so each key
	 * value must stay distinct to keep its own slot.
	 */
	public static SharedPreferences get(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static final String OPTIONAL_MESSAGE_NOTIFICATION_SETTING = "optional_message_notification_setting";

	/**
	 * 帖子字体大小
	 */
	public static final String SPECIAL_FONT_SIZE = "special_font_size";

	public static final String SPECIAL_MESSAGE_NOTIFICATION_SETTING = "special_message_notification_setting";

	/**
	 * 字体大小，true以大号字体显示
	 */
	public static final String MENU_SETTINGS_SHOW_BIG_FONT = "menu_settings_show_big_font";
	public static final String OPTIONAL_FRAGMENT_THE_DAY_KEY = "optional_fragment_the_day";

	/**
	 * 自选界面显示总盈亏
	 */
	public static final String OPTIONAL_TOTAL_PROFIT = "optional_total_profit";
	
	//行情推送设置
	//1.新消息推送
    public static final String STOCK_NEW_NEWS_MESSAGE = "stock_new_news_message";
	
	
	//2.新期数上线
    public static final String STOCK_NEW_ISSUES_MESSAGE = "stock_new_issues_message";
	
	
	//3.盘前行情推送设置
    public static final String STOCK_EARLY_NEWS_SETTING = "stock_early_news_setting";
    
    
    //4.盘中行情推送设置
    public static final String STOCK_IN_NEWS_SETTING = "stock_in_news_setting";
    
    //5.盘后行情推送设置
    public static final String STOCK_NIGHT_NEWS_SETTING = "stock_night_news_setting";
}
