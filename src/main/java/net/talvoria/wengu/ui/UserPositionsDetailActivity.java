/*
 * Shows one user's profile header above a four-tab pager of that user's holdings, questions,
 * collections and shares. onCreate reads the user model from the "user" extra, finds the header
 * views and fills them through setData, then attaches TabPageIndicatorAdapter to the pager and
 * binds the tab indicator to it. The adapter builds each tab's fragment from the user's id, and
 * those fragments cast their host back to this activity. setTopViewBackground lets callers switch
 * the top bar and info area between transparent and app-coloured backgrounds.
 */
package net.talvoria.wengu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.ImageDownloader;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.ui.customview.CustomViewPager;
import net.talvoria.wengu.ui.customview.RoundedImageView;
import net.talvoria.wengu.viewpagerindicator.TabPageIndicator;

/**
 * 用户详情界面
 */
public class UserPositionsDetailActivity extends BasicActivity {
    private RelativeLayout topbarlayout;
    private RelativeLayout userinfobg;
    private TextView username;
    private RoundedImageView usericon;
    private TextView reply_num;
    private InvestmentAdviserModel iam;
    private ImageDownloader imagedownloader;
    private Activity mActivity;
    private ImageView back_icon;
    /**
     * Tab titles. The array's length also sets the page count, and a title with no matching case
     * in getItem gets UserPositionsFragment from the default branch.
     */
    private static final String[] TITLE = new String[]{"TA的持股", "TA的提问",
            "TA的收藏", "TA的分享"};

    private String dapan;
    private String gegu;
    private String bankuai;
    private String zhengquan;
    /* ---------------------------------------- 生命周期函数部分 ------------------------------------- */

    @Override
    protected void onPause() {
        // The activity reports session pause and resume to analytics, while each tab fragment
        // reports its own page start and end.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        ThemeUtils.hideActionBar(mActivity);
        setContentView(R.layout.user_positions_activity_layout);
        // This is null when the extra is absent, and setData then skips filling the header.
        iam = (InvestmentAdviserModel) getIntent().getSerializableExtra("user");
        // Downloaded images are cached in a directory on external storage named by
        // CacheUtil.cacheImage.
        imagedownloader = new ImageDownloader(mActivity,
                new File(Environment.getExternalStorageDirectory(),
                        CacheUtil.cacheImage));
        dapan = mActivity.getResources().getString(
                R.string.qshares_tab_menu_dapan_title);
        gegu = mActivity.getResources().getString(
                R.string.qshares_tab_menu_gegu_title);
        bankuai = mActivity.getResources().getString(
                R.string.qshares_tab_menu_bankuai_title);
        zhengquan = mActivity.getResources().getString(
                R.string.qshares_tab_menu_zhengquan_title);
        back_icon = (ImageView) findViewById(R.id.discovery_fragment_top_back);
        topbarlayout = (RelativeLayout) findViewById(R.id.discovery_fragment_top_layout);
        userinfobg = (RelativeLayout) findViewById(R.id.expert_info_layout);
        username = (TextView) findViewById(R.id.expert_user_name);
        usericon = (RoundedImageView) findViewById(R.id.expert_user_icon_img);
        reply_num = (TextView) findViewById(R.id.expert_user_reply_num);
        // setData runs after all header views are found, because it writes into them.
        setData();
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
                getSupportFragmentManager());
        CustomViewPager pager = (CustomViewPager) findViewById(R.id.pager);
        // Paging is switched off on this pager; the indicator below is tied to it through
        // setViewPager and shows the tab titles.
        pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // All three callbacks are empty, so page changes trigger nothing extra here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Declared as an inner class so that getItem can read iam from the enclosing activity.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager does not already hold
            // that page's fragment, so each tab is built from iam's id once and then reused.
            BasicFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UserPositionsFragment(iam.getId());
                    break;
                case 1:
                    fragment = new UserAskFragment(iam.getId());
                    break;
                case 2:
                    fragment = new UserCollectFragment(iam.getId());
                    break;
                case 3:
                    fragment = new UserShareFragment(iam.getId());
                    break;
                default:
                    fragment = new UserPositionsFragment(iam.getId());
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount limits positions to 0–3, and the modulo keeps any index in range; position
            // 5, for example, maps to 1.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    private void setData() {
        if (iam != null) {
            username.setText(Util.PhonePassToString(iam.getName()));
            // The number is turned into text before setText, because setText(int) would treat it
            // as a string resource id; the cast drops any fractional part.
            reply_num.setText((int) iam.getAnswernum() + "");
            // A picture value containing "http" is downloaded as given. Any other value is treated
            // as a path and appended to the API host, so "/img/a.png" becomes that host followed
            // by "/img/a.png".
            if (iam.getPicture().contains("http")) {
                imagedownloader.download(iam.getPicture(), usericon);
            } else {
                imagedownloader.download("http://api.stockapp.example"
                        + iam.getPicture(), usericon);
            }
        }
    }

    /**
     * 在滚动过程中设置top view背景透明状态
     */
    public void setTopViewBackground(boolean isTransparent, ImageView topimgView) {
        // The backgrounds change only when both views have been found; otherwise both are left
        // alone.
        if (topbarlayout != null && userinfobg != null) {
            if (isTransparent) {
                topbarlayout.setBackgroundColor(mActivity.getResources()
                        .getColor(R.color.transparent_main_top_view_bg_color));
                userinfobg.setBackgroundColor(mActivity.getResources().getColor(
                        R.color.transparent_main_top_view_bg_color));
            } else {
                topbarlayout.setBackgroundColor(mActivity.getResources()
                        .getColor(R.color.basic_app_color));
                userinfobg.setBackgroundColor(mActivity.getResources().getColor(
                        R.color.basic_app_color));
            }
        }

        // topimgView is optional, and a null one is skipped.
        if (topimgView != null) {
            if (isTransparent) {
                topimgView.setBackgroundColor(mActivity.getResources().getColor(
                        R.color.activity_default_bg_color));
            } else {
                topimgView.setBackgroundColor(mActivity.getResources().getColor(
                        R.color.activity_default_bg_color));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returning false, even after finish, lets other handlers still receive the item, and
        // items other than home are left entirely to them.
        return false;
    }
}
