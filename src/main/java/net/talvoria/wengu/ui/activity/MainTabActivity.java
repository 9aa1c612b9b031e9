/*
 * Hosts the five main tabs and builds each tab's fragment only on first selection. It also starts
 * a login when the intent asks for one, and checks for a required update when the intent asks for
 * that. onActivityResult sends the avatar flow onward: a gallery or camera result goes to
 * cropping, and the cropped bitmap goes to the "me" tab's fragment. The app's mainsicu flag is
 * true from onCreate until onDestroy.
 */
package net.talvoria.wengu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.model.SplashModel;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.TabHostUtil;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.fragment.DiscoveryFragment;
import net.talvoria.wengu.ui.fragment.HomeFragment;
import net.talvoria.wengu.ui.fragment.MyFragment;
import net.talvoria.wengu.ui.fragment.SelfSelectedFragment;
import net.talvoria.wengu.ui.fragment.SpecialFragment;
import net.talvoria.wengu.userinfo.user.UserInfoActivity;
import net.talvoria.wengu.userinfo.useraction.LoginActivity;

/**
 * 主界面：五个标签（抢股票、自选、发现、特别关注、我），每个标签的Fragment在第一次选中时加入自己的容器。
 */
public class MainTabActivity extends BasicActivity implements TabHost.OnTabChangeListener {

	/** 分享时默认的图片路径 */
	public static String TEST_IMAGE;
	/**
	 * Kept at 3, the crop code reserved in ActivityCodeUtil, so it cannot clash with the codes
	 * defined there.
	 */
	private static final int AVATAR_CROP = 3;
	/**
	 * TITLES, CONTAINERS and fragments are parallel: index i is the i-th tab, and index 4 is the
	 * "me" tab.
	 */
	private static final int[] TITLES = { R.string.main_tab_menu_qshares_title, R.string.main_tab_menu_optional_title,
			R.string.main_tab_menu_discovery_title, R.string.main_tab_menu_special_title, R.string.main_tab_menu_my_title };
	private static final int[] CONTAINERS = { R.id.main_tab_qshares_layout, R.id.main_tab_optional_layout,
			R.id.main_tab_discovery_layout, R.id.main_tab_special_layout, R.id.main_tab_my_layout };
	private final Fragment[] fragments = new Fragment[5];
	private TabHost tabHost;
	private WenguApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity_layout);
		// Reset on each onCreate to a file in the app's own cache folder.
		TEST_IMAGE = new File(getCacheDir(), "share_image.jpg").getPath();
		app = (WenguApp) getApplication();
		app.mainsicu = true;
		tabHost = (TabHost) findViewById(R.id.main_tabhost);
		tabHost.setup();
		// Set before the tabs are added, because adding the first tab selects it and this listener
		// must then create the first fragment.
		tabHost.setOnTabChangedListener(this);
		for (int i = 0; i < TITLES.length; i++) {
			String title = getResources().getString(TITLES[i]);
			tabHost.addTab(tabHost.newTabSpec(title).setIndicator(TabHostUtil.prepareMainTabView(title, this)).setContent(CONTAINERS[i]));
		}
		// 从“我的问答”去登录：打开“我”并进入登录
		if (getIntent().getBooleanExtra("islogin", false)) {
			// Tab 4 is the "me" tab; selecting it first puts the login screen on top of it.
			tabHost.setCurrentTab(4);
			startActivity(new Intent(this, LoginActivity.class));
		}
		// 欢迎接口要求强制升级时检查新版本
		if (getIntent().getIntExtra("ismust", 0) == 1) {
			new AsyncTask<Integer, Integer, SplashModel>() {
				@Override
				protected SplashModel doInBackground(Integer... params) {
					// The version check runs on the background thread with the installed
					// versionCode.
					return SplashModel.checkUpdate(DeviceInfo.instance(MainTabActivity.this).appVersionCode, MainTabActivity.this);
				}

				@Override
				protected void onPostExecute(SplashModel model) {
					// The dialog appears only when the call succeeded and the server says an
					// update is needed; a null model means the check failed.
					if (model != null && model.getCode() == VerifiBackCodeUtils.BACK_SUCCESS && model.isupdate) {
						DialogUtil.showVersionUpdateDialog(MainTabActivity.this, model.getApkurl(), model.getMessage());
					}
				}
			}.execute(0);
		}
	}

	@Override
	public void onTabChanged(String tag) {
		// Uses the current index, not the tag, to pick the fragment slot.
		int i = tabHost.getCurrentTab();
		if (fragments[i] == null) {
			fragments[i] = i == 0 ? HomeFragment.newInstance() : i == 1 ? SelfSelectedFragment.newInstance()
					: i == 2 ? new DiscoveryFragment() : i == 3 ? SpecialFragment.newInstance() : MyFragment.newInstance();
			// Tolerates a tab switch after the state is saved, where commit would throw.
			getSupportFragmentManager().beginTransaction().add(CONTAINERS[i], fragments[i]).commitAllowingStateLoss();
		}
	}

	/**
	 * “我”标签选头像：相册或拍照的结果交给裁剪，裁剪的结果交给MyFragment保存并上传。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes started from a support fragment come back with the fragment's index in the upper
		// 16 bits. Example: 0x10017 masks to 23, the gallery code.
		int code = requestCode & 0xffff;
		if (resultCode == RESULT_OK && (code == ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PICTRUE || code == ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PHOTO)) {
			// A gallery result carries its URI; the camera result is read from head.jpg in
			// external storage.
			startActivityForResult(UserInfoActivity.cropIntent(code == ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PICTRUE ? data.getData()
					: Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg"))), AVATAR_CROP);
		} else if (requestCode == AVATAR_CROP && resultCode == RESULT_OK && data != null && data.getExtras() != null
				&& data.getExtras().getParcelable("data") != null && fragments[4] != null) {
			((MyFragment) fragments[4]).setPicToView((Bitmap) data.getExtras().getParcelable("data"));
		} else {
			// AVATAR_CROP is compared without the mask because this activity started the crop
			// itself. Results not handled above, including a crop made before the "me" tab exists,
			// go to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		app.mainsicu = false;
		super.onDestroy();
	}
}
