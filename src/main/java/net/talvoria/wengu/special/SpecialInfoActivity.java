/*
 * Shows one topic article and lets the user resize its text, save it as a favorite or share it.
 * onCreate starts a background fetch by the "id" extra and reads an HTML template from assets;
 * when the fetch returns, setData fills the template, turns bracketed six-digit codes into links
 * and loads it into the WebView. Tapping a link calls clickOnAndroid through the JavaScript bridge
 * "stock", which opens the quote screen. The overflow popup sends one number back: above zero
 * resizes the text, zero saves a favorite and below zero opens the share dialog. templ is shared
 * state that setData and the resize callback both rewrite in place, and a finished share reports
 * itself through myHandler to collectSpcerial.
 */
package net.talvoria.wengu.special;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.demo.CustomShareFieldsPage;
import cn.sharesdk.demo.DemoPage;
import cn.sharesdk.demo.MainActivity;
import cn.sharesdk.douban.Douban;
import cn.sharesdk.dropbox.Dropbox;
import cn.sharesdk.evernote.Evernote;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessenger;
import cn.sharesdk.flickr.Flickr;
import cn.sharesdk.foursquare.FourSquare;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.instapaper.Instapaper;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.kakao.story.KakaoStory;
import cn.sharesdk.kakao.talk.KakaoTalk;
import cn.sharesdk.line.Line;
import cn.sharesdk.linkedin.LinkedIn;
import cn.sharesdk.mingdao.Mingdao;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.pinterest.Pinterest;
import cn.sharesdk.pocket.Pocket;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sohu.suishenkan.SohuSuishenkan;
import cn.sharesdk.system.bluetooth.Bluetooth;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.tumblr.Tumblr;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.vkontakte.VKontakte;
import cn.sharesdk.whatsapp.WhatsApp;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;
import cn.sharesdk.youdao.YouDao;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.model.SpercialDetailModel;
import net.talvoria.wengu.model.SpercialDetailModelObj;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.service.IObjectConvert;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.activity.StockInfoActivity;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.ui.customview.MorePopWindow;
import net.talvoria.wengu.utils.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题内容
 */
public class SpecialInfoActivity extends BasicActivity implements
    IObjectConvert {
  private Activity mActivity;
  private RelativeLayout moreLayout;
  /**
   * Both tasks are kept in fields so that onDestroy can cancel whichever is still running.
   */
  private AsyncTask<Integer, Integer, SpercialDetailModelObj> asyncTask;
  private AsyncTask<Integer, Integer, String> asyncTaskcollect;
  /**
   * 专题标题
   */
  private TextView title;
  private WebView content;
  private String specialid;
  private String templ;
  private SpercialDetailModel model;
  private SharedPreferences prefs;
  private String actionBarTitle;
  private ImageView actionbarHome;
  private TextView actionbarTitleView;
  private TextView goto_login_button;
  private String cookie;
  private WenguApp app;
  private TextView news;
  private TextView timestamp;
  /**
   * Holds the px value currently written into templ; the resize callback searches for this exact
   * text, so it must always match what the template holds.
   */
  private int fontsize = 0;
  /**
   * Set to 1 by the launching intent when the screen was opened from a push; onDestroy reads it to
   * decide whether to start the main tab screen.
   */
  private int isfrompush = 0;

  @Override
  public void onPause() {
    /**
     * 不要遗漏在activity onPause方法中调用onPause方法
     */
    MobclickAgent.onPause(this);
    // Page end and page start are reported under the same name so the analytics agent can pair
    // them into one visit.
    MobclickAgent.onPageEnd("SpecialInfoActivity");
    super.onPause();
  }

  @Override
  public void onResume() {
    /**
     * 不要遗漏在activity onResume方法中调用onResume方法
     */
    MobclickAgent.onResume(this);
    MobclickAgent.onPageStart("SpecialInfoActivity");
    super.onResume();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = this;
    prefs = PrefsUtil.get(mActivity);
    setContentView(R.layout.special_early_layout);
    cookie = prefs.getString("user_login_sissid", "");
    app = (WenguApp) getApplication();
    specialid = getIntent().getStringExtra("id");
    title = (TextView) findViewById(R.id.special_title);
    content = (WebView) findViewById(R.id.special_content);
    news = (TextView) findViewById(R.id.special_news);
    timestamp = (TextView) findViewById(R.id.special_times);
    moreLayout = (RelativeLayout) findViewById(R.id.special_info_more_layout);
    actionbarTitleView = (TextView) findViewById(R.id.special_info_top_title);
    actionbarHome = (ImageView) findViewById(R.id.special_info_top_home);
    String imagePath = com.mob.tools.utils.R.getCachePath(this, null) + "qq.jpg";
    isfrompush = getIntent().getIntExtra("isfrompush", 0);
    // The fetch starts before the template is read, but onPostExecute runs later on the main
    // thread, after onCreate returns, so templ is already loaded when setData uses it.
    getDetailSpercial();
    ThemeUtils.hideActionBar(mActivity);

    try {
      // 读取模板 special_template.htm
      templ = IoUtils.inputStream2String(getAssets().open(
          "special_template.htm"), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
    }
    // JavaScript must be on for the onClick handlers that setData writes into the page, and the
    // bridge name "stock" matches the window.stock calls in those links.
    content.getSettings().setJavaScriptEnabled(true);
    /** 设置默认编码 */
    content.getSettings().setDefaultTextEncodingName("utf-8");
    content.addJavascriptInterface(this, "stock");
    moreLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        MorePopWindow pop = new MorePopWindow(mActivity,
            new MorePopWindow.SetSpecialFontSize() {
              // Example: fontsize 20 and a choice of 18 turn every "20px" in templ into "18px",
              // store 18 and reload the page. A later change then searches for "18px". Every
              // occurrence of that text is replaced, including any inside the article body.
              public void updateFontSize(int fonts) {
                if (fonts > 0) {
                  // 设置字体大小
                  templ = templ.replace(fontsize + "px", fonts + "px");
                  fontsize = fonts;
                  content.loadDataWithBaseURL(null, templ, "text/html", "UTF-8", null);
                } else if (fonts == 0) {
                  // 收藏专题
                  collectSpcerial(1);
                } else {
                  // Sharing reads the title from model, so it is only offered once setData has
                  // stored a loaded article.
                  if (model != null) {
                    showShareImage(false, null, false);
                  } else {
                    Toast.makeText(mActivity, "文章未加载不能分享", Toast.LENGTH_SHORT).show();
                  }
                }
              }
            });
        pop.showPopupWindow(moreLayout);

      }
    });
    actionbarHome.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        mActivity.finish();
      }
    });
  }

  /**
   * Builds an exchange-prefixed code from the first digit: "600000" becomes "sh600000", "000001"
   * becomes "sz000001", and codes that start with any other digit pass through unchanged.
   * Integer.valueOf throws if the first character is not a digit. The generated links always pass
   * six digits, so they never hit that case.
   */
  @JavascriptInterface
  public void clickOnAndroid(String code) {
    /**
     * 查看股票行情详情
     */
    int firstCode = Integer.valueOf(code.substring(0, 1));
    switch (firstCode) {
    case 6:
      code = "sh" + code;
      break;
    case 0:
    case 2:
    case 3:
    case 1:
      code = "sz" + code;
      break;
    default:
      break;
    }
    Intent intent = new Intent(mActivity, StockInfoActivity.class);
    intent.putExtra("stockCode", code);
    mActivity.startActivity(intent);
  }

  /**
   * The handler is built as a field while the activity is constructed on the main thread. The
   * share callback can arrive on another thread, so it posts here, and the report task is started
   * from the main thread. The message content is ignored.
   */
  private Handler myHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // 分享成功后上报分享记录
      collectSpcerial(2);
    }
  };

  /**
   * Requires model to be non-null. Each field first asks CustomShareFieldsPage for a value under
   * its key and falls back to the given default. With captureView false the image path and URL are
   * set too. A null platform leaves the choice to the user, and silent is passed straight through.
   */
  public void showShareImage(boolean silent, String platform,
      boolean captureView) {
    OnekeyShare oks = new OnekeyShare();
    // title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
    oks.setTitle(CustomShareFieldsPage.getString("title", model.getTitle()));
    // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
    oks.setTitleUrl(CustomShareFieldsPage.getString("titleUrl",
        "http://api.stockapp.example/api/share/index?id=" + specialid));
    // text是分享文本，所有平台都需要这个字段
    oks.setText(model.getTitle()
        + "http://api.stockapp.example/api/share/index?id=" + specialid);
    if (!captureView) { // 截屏分享不设置分享图片参数
      oks.setImagePath(CustomShareFieldsPage.getString("imagePath",
          MainTabActivity.TEST_IMAGE));
      oks.setImageUrl(CustomShareFieldsPage.getString("imageUrl",
          MainActivity.TEST_IMAGE_URL));
    }
    // url仅在微信（包括好友和朋友圈）中使用
    oks.setUrl(CustomShareFieldsPage.getString("url",
        "http://api.stockapp.example/api/share/index?id=" + specialid));
    // filePath是待分享应用程序的本地路劲，仅在微信（包括好友和朋友圈）中使用
    oks.setFilePath(CustomShareFieldsPage.getString("filePath",
        MainActivity.TEST_IMAGE));
    // comment是我对这条分享的评论，仅在人人网和QQ空间使用
    oks.setComment(CustomShareFieldsPage.getString("comment",
        getString(R.string.share)));
    // site是分享此内容的网站名称，仅在QQ空间使用
    oks.setSite(CustomShareFieldsPage.getString("site",
        getString(R.string.app_name)));
    // siteUrl是分享此内容的网站地址，仅在QQ空间使用
    oks.setSiteUrl(CustomShareFieldsPage.getString("siteUrl",
        "http://api.stockapp.example/api/share/index?id=" + specialid));

    // 启用地址赋值
    oks.setVenueName(CustomShareFieldsPage.getString("venueName", "ShareSDK"));
    oks.setVenueDescription(CustomShareFieldsPage.getString("venueDescription",
        "This is a beautiful place!"));
    // 腾讯Weibo的经纬度，用于地理位置的腾讯Weibo分享字段
    oks.setLatitude(23.056082f);
    oks.setLongitude(113.38571f);
    // 是否直接分享
    oks.setSilent(silent);
    oks.setShareFromQQAuthSupport(false);

    // 隐藏不需要的分享平台
    oks.addHiddenPlatform(Facebook.NAME);
    oks.addHiddenPlatform(TencentWeibo.NAME);
    oks.addHiddenPlatform(Twitter.NAME);
    oks.addHiddenPlatform(Renren.NAME);
    oks.addHiddenPlatform(KaiXin.NAME);
    oks.addHiddenPlatform(YouDao.NAME);
    oks.addHiddenPlatform(Email.NAME);
    oks.addHiddenPlatform(ShortMessage.NAME);
    oks.addHiddenPlatform(Douban.NAME);
    oks.addHiddenPlatform(SohuSuishenkan.NAME);
    oks.addHiddenPlatform(Evernote.NAME);
    oks.addHiddenPlatform(LinkedIn.NAME);

    oks.addHiddenPlatform(GooglePlus.NAME);
    oks.addHiddenPlatform(FourSquare.NAME);
    oks.addHiddenPlatform(Pinterest.NAME);
    oks.addHiddenPlatform(Flickr.NAME);
    oks.addHiddenPlatform(Yixin.NAME);
    oks.addHiddenPlatform(YixinMoments.NAME);
    oks.addHiddenPlatform(VKontakte.NAME);
    oks.addHiddenPlatform(Mingdao.NAME);
    oks.addHiddenPlatform(Line.NAME);
    oks.addHiddenPlatform(KakaoTalk.NAME);
    oks.addHiddenPlatform(KakaoStory.NAME);

    oks.addHiddenPlatform(WhatsApp.NAME);
     oks.addHiddenPlatform(Bluetooth.NAME);
    oks.addHiddenPlatform(Pocket.NAME);
    oks.addHiddenPlatform(Instapaper.NAME);
    oks.addHiddenPlatform(FacebookMessenger.NAME);
    oks.addHiddenPlatform(Instagram.NAME);
    oks.addHiddenPlatform(Tumblr.NAME);
    oks.addHiddenPlatform(Dropbox.NAME);

    // The stored theme name is compared with the lower-cased SKYBLUE constant. Any other value,
    // including the default "classic", gives the grid theme.
    String theme = CustomShareFieldsPage.getString("theme", "classic");
    if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
      // 令编辑页面显示为天蓝主题
      oks.setTheme(OnekeyShareTheme.SKYBLUE);
    } else {
      // 令编辑页面显示为九宫格主题
      oks.setTheme(OnekeyShareTheme.CLASSIC);
    }

    if (platform != null) {
      oks.setPlatform(platform);
    }

    oks.setDialogMode();
    oks.disableSSOWhenAuthorize();
    // Only a completed share does anything. Errors and cancels end silently and are never reported
    // to the server.
    oks.setCallback(new PlatformActionListener() {

      @Override
      public void onError(Platform arg0, int arg1, Throwable arg2) {

      }

      @Override
      public void onComplete(Platform arg0, int arg1,
          HashMap<String, Object> arg2) {
        myHandler.sendEmptyMessage(1);
      }

      @Override
      public void onCancel(Platform arg0, int arg1) {

      }
    });
    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

      @Override
      public void onShare(Platform arg0, Platform.ShareParams arg1) {

      }
    });
    // 设置分享编辑页的背景图片
    oks.setEditPageBackground(DemoPage.getPage1());
    oks.show(this);
  }

  /**
   * A loading dialog covers the screen from before the request until the result arrives. A null
   * result only dismisses the dialog, and the page stays empty.
   */
  public void getDetailSpercial() {
    asyncTask = new AsyncTask<Integer, Integer, SpercialDetailModelObj>() {
      private HKDialogLoading dialog;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        dialog = new HKDialogLoading(mActivity, R.style.HKDialog);
        dialog.show();
      }

      @Override
      protected SpercialDetailModelObj doInBackground(Integer... params) {
        /**
         * 查詢具體的信息
         */
        return SpercialDetailModelObj.detail(mActivity, specialid);
      }

      @Override
      protected void onPostExecute(final SpercialDetailModelObj model) {

        if (dialog != null)
          dialog.dismiss();
        if (model != null) {
          VerifiBackCodeUtils invalid = new VerifiBackCodeUtils();
          // The result code is checked by VerifiBackCodeUtils. setData runs only when it reports
          // isrun as true and the activity reference is still set.
          invalid.InvalidCode(model.getCode(),
              new VerifiBackCodeUtils.Invalid() {
                @Override
                public void invalid(boolean isrun) {
                  if (isrun && mActivity != null) {
                    setData(model.getCm());
                  }

                }

              }, mActivity);
        }

      }
    };
    asyncTask.execute(0);
  }

  /**
   * 拼接数据
   * 
   * @param conent
   */
  public void setData(SpercialDetailModel conent) {
    model = conent;
    templ = templ.replace("&&$$", conent.getContent());
    if (prefs.getBoolean("menu_settings_show_big_font", false)) {
      // 设置大字体显示效果
      templ = templ.replace("xx", "18px");
      fontsize = 18;
    } else {
      templ = templ.replace("xx", "20px");
      fontsize = 20;
    }
    /**
     * 匹配6位数字
     */
    String reg = "[\\(|（]\\s*\\d{6}\\s*[\\)|（]|（\\s*\\d{6}\\s*）";
    Pattern p = Pattern.compile(reg);
    Matcher m = p.matcher(templ);
    while (m.find()) {
      String group = m.group(0);
      group = group.substring(1, group.length() - 1).trim();
      // Every occurrence of those digits in the whole page is wrapped in a red link that passes
      // the code to clickOnAndroid. After wrapping, the bracket no longer directly encloses six
      // digits, so a code already linked cannot match again and the loop ends.
      templ = templ
          .replaceAll(
              group,
              "<a onClick=\"window.stock.clickOnAndroid('"
                  + group
                  + "')\"><font color=\"#ab0926\">"
                  + group
                  + "</font></a>");
      // 在替换后的内容上继续查找，同一代码不再重复替换
      m = p.matcher(templ);
    }
    content.loadDataWithBaseURL(null, templ, "text/html", "UTF-8", null);
    // The article type picks the section label and header backgrounds: 2 uses the in-session texts
    // and images, 3 the night ones, and every other value the early ones.
    if (conent.getType() == 2) {
      /**
       * 盘中点评
       */
      actionBarTitle = mActivity.getResources().getString(
          R.string.special_fragment_listview_in_text);
      // 背景换成有内容的背景
      news.setBackgroundResource(R.drawable.special_in_news_bg);
      timestamp.setBackgroundResource(R.drawable.special_in_time_bg);
    } else if (conent.getType() == 3) {
      /**
       * 夜间最新
       */
      actionBarTitle = mActivity.getResources().getString(
          R.string.special_fragment_listview_night_text);
      news.setBackgroundResource(R.drawable.special_night_news_bg);
      timestamp.setBackgroundResource(R.drawable.special_night_time_bg);
    } else {
      actionBarTitle = mActivity.getResources().getString(
          R.string.special_fragment_listview_early_text);
      news.setBackgroundResource(R.drawable.special_early_news_bg);
      timestamp.setBackgroundResource(R.drawable.special_early_time_bg);
    }

    timestamp.setText(conent.getCreatetime());
    if (conent != null) {
      title.setText(conent.getTitle());
    }
    // The same label is shown both in the header badge and as the top bar title.
    news.setText(actionBarTitle);
    actionbarTitleView.setText(actionBarTitle);
  }

  /**
   * 收藏专题
   * 
   * @param type
   *          类型 1 收藏 2 分享
   */
  private void collectSpcerial(final int type) {
    asyncTaskcollect = new AsyncTask<Integer, Integer, String>() {
      private HKDialogLoading dialogLoading;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if (type != 2) {
          dialogLoading = new HKDialogLoading(SpecialInfoActivity.this,
              R.style.HKDialog);
          dialogLoading.show();
        }
      }

      @Override
      protected String doInBackground(Integer... params) {
        // The map values fill the matching {:name} placeholders in the URL template. loginname is
        // empty when no user is signed in, and action is always "1".
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("infomationid", specialid);
        requestParams.put("userid", prefs.getString("user_id", ""));
        requestParams.put("action", "1");
        requestParams.put("channel",
            DeviceInfo.instance(mActivity).channel);
        requestParams.put("loginname",
            WenguApp.getCurrUserModel() != null ? WenguApp
                .getCurrUserModel().getName() : "");
        requestParams.put("type", type + "");
        // The result is cast to String because convert below returns the raw response unchanged.
        return (String) DataAccessService.getObject(SpecialInfoActivity.this,
            UrlHelper
                .buildUrlWithNameParams("http://api.stockapp.example/api/infomation/savefavoriteinfomation?infomationid={:infomationid}&userid={:userid}&action={:action}&channel={:channel}&loginname={:loginname}&androidid={:androidid}&type={:type}",
                    requestParams, mActivity), "utf-8", true,
            SpecialInfoActivity.this, true);
      }

      @Override
      protected void onPostExecute(String model) {
        // dialogLoading is only created for type 1, so it is null for share reports.
        if (dialogLoading != null) {
          dialogLoading.dismiss();
        }
        JSONObject jsonObject;
        try {
          jsonObject = new JSONObject(model);
          int code = jsonObject.getInt("code");
          // Every code that parses shows the success toast for its type. Only a JSON parse failure
          // is kept silent and just printed.
          switch (code) {
          case VerifiBackCodeUtils.BACK_SUCCESS:
            if (type == 2) {
              Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(mActivity, R.string.special_toast_message_collectsucc,
                    Toast.LENGTH_SHORT).show();
            }
            
            break;

          default:
            if (type == 2) {
              Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(mActivity, R.string.special_toast_message_collectsucc,
                    Toast.LENGTH_SHORT).show();
            }
            
            break;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    };
    asyncTaskcollect.execute(0);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelling stops pending tasks, so their onPostExecute does not run against a destroyed
    // screen.
    if (asyncTaskcollect != null) {
      asyncTaskcollect.cancel(true);
    }
    if (asyncTask != null) {
      asyncTask.cancel(true);
    }
    // isFinishing separates a real close from a configuration change. A push-opened article then
    // returns to the main tab screen instead of leaving no screen behind.
    if (isfrompush == 1 && isFinishing()) {
      Intent intent=new Intent(this, MainTabActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Passes the response text through unchanged for DataAccessService, which is why collectSpcerial
   * can read the result as a JSON string.
   */
  @Override
  public Object convert(String data) {
    return data;
  }
}
