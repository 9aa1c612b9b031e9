/*
 * Shows the user's profile, passed as a serialized User in the "userinfo" extra, with two menu
 * lists whose adapters are given that same object. Row taps open the change-password screen, or
 * open the phone, email and QQ binding screens for a result. onActivityResult writes the returned
 * values into the User and refreshes the second list. Changing the avatar takes three steps: a
 * dialog picks gallery or camera, the image goes to the system crop action, and the cropped
 * 150x150 bitmap is saved to the cache file that initView loads on later visits.
 */
package net.talvoria.wengu.userinfo.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicActivity;
import net.talvoria.wengu.bean.User;
import net.talvoria.wengu.dialog.SystemDialog;
import net.talvoria.wengu.tools.theme.ThemeUtils;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.ui.adapter.UserInfoAdapter;
import net.talvoria.wengu.ui.adapter.UserInfoOhterAdapter;
import net.talvoria.wengu.ui.customview.RoundedImageView;

public class UserInfoActivity extends BasicActivity {

	private Activity mActivity;

	private UserInfoAdapter adapter;
	private UserInfoOhterAdapter ohterAdapter;
	private User userinfo;

	private ListView listView, otherListView;

	// 用户头像
	private RoundedImageView userAvatar;
	/**
	 * Avatar cache folder. setPicToView writes avatar.jpg here and initView reads it back, so both
	 * depend on this path.
	 */
	private String userAvatarCache = CacheUtil.cacheLongtermPath + "userCache/";
	private Bitmap avatarBitmap;
	// 用户名字
	private TextView userName;
	// 返回
	private ImageView homeBack;

	private String cacheFile = "user_info_cache_file";

	// 退出登录
	private TextView logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		ThemeUtils.hideActionBar(this);
		setContentView(R.layout.userinfo_activity_layout);

		// Required: initView calls getUserName on this object. Both adapters are given this User;
		// onActivityResult changes it and then notifies the second adapter.
		userinfo = (User) getIntent().getSerializableExtra("userinfo");
		adapter = new UserInfoAdapter(mActivity, userinfo);
		ohterAdapter = new UserInfoOhterAdapter(mActivity, userinfo);
		// initView must run before the adapters and listeners are attached, because it looks up
		// the list views and the avatar view.
		initView();
		listView.setAdapter(adapter);
		otherListView.setAdapter(ohterAdapter);
		setOnclickLitener();
	}

	public void initView() {
		homeBack = (ImageView) findViewById(R.id.userinfo_home_back_img);
		logout = (TextView) findViewById(R.id.user_logout);
		userName = (TextView) findViewById(R.id.user_name);
		userAvatar = (RoundedImageView) findViewById(R.id.user_icon);
		listView = (ListView) findViewById(R.id.userinfo_menu_listview);
		otherListView = (ListView) findViewById(R.id.userinfo_menu_listview1);

		userAvatar.setBorderColor(mActivity.getResources().getColor(R.color.transparent));
		userName.setText(userinfo.getUserName());
		// A missing or unreadable cache file gives null, and the layout's default image stays.
		Bitmap bt = BitmapFactory.decodeFile(userAvatarCache + "avatar.jpg");
		if (bt != null) {
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(bt);
			userAvatar.setImageDrawable(drawable);
		}
	}

	public void setOnclickLitener() {
		userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeAvatarDialog();
			}
		});

		homeBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemDialog.loginout(mActivity);
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Row 0 does nothing, row 1 opens the avatar dialog, and every later row opens the
				// change-password screen.
				if (position == 0) {

				} else if (position == 1) {
					showChangeAvatarDialog();
				} else {
					Intent intent = new Intent(mActivity,
							ChangePasswordActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});

		otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Rows 0 to 2 open phone, email and QQ binding. Each request code selects the
				// branch in onActivityResult that stores the result.
				if (position == 0) {
					Intent intent = new Intent(mActivity,
							UserBindingActivity.class);
					intent.putExtra("binding_email", false);
					mActivity
							.startActivityForResult(
									intent,
									ActivityCodeUtil.USERINFO_BANGDING_PHONE_REQUEST_CODE);
				} else if (position == 1) {
					Intent intent = new Intent(mActivity,
							UserBindingActivity.class);
					intent.putExtra("binding_email", true);
					mActivity
							.startActivityForResult(
									intent,
									ActivityCodeUtil.USERINFO_BANGDING_EMAIL_REQUEST_CODE);
				} else if (position == 2) {
					Intent intent = new Intent(mActivity,
							UserBindingQQActivity.class);
					mActivity
							.startActivityForResult(
									intent,
									ActivityCodeUtil.USERINFO_BINDING_QQ_REQUEST_CODE);
				}
			}
		});
	}

	/**
	 * 修改头像
	 */
	public void showChangeAvatarDialog() {
		new AlertDialog.Builder(mActivity)
				.setPositiveButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent,
								ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PICTRUE);
					}
				})
				.setNegativeButton("拍照",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// The camera writes to head.jpg on external storage, and
								// onActivityResult rebuilds this same path to crop it, so the two
								// must agree.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"head.jpg")));
								startActivityForResult(
										intent,
										ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PHOTO);
							}
						}).create().show();
	}

	/**
	 * 调用系统裁剪的方法
	 * 
	 * @param uri
	 *            需要裁剪图片的Uri
	 */
	public void cropPhoto(Uri uri) {
		// Request code 3 matches none of the named branches in onActivityResult, so the crop
		// result falls through to the final else, which reads the bitmap.
		startActivityForResult(cropIntent(uri), 3);
	}

	/**
	 * 系统裁剪的请求：150x150，结果以"data"返回
	 */
	public static Intent cropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置可以裁剪
		intent.putExtra("crop", "true");
		// A 1:1 aspect with 150x150 output gives a square avatar. return-data asks for the bitmap
		// in the result's "data" extra.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置图片的大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		// 设置获取的是图片
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 设置头像并缓存
	 * 
	 * @param bitmap
	 *            需要设置的图片
	 */
	private void setPicToView(Bitmap bitmap) {
		String sdStatus = Environment.getExternalStorageState();
		// Without mounted external storage nothing is cached. The caller still shows the bitmap,
		// but the new avatar is not what initView loads next time.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream out = null;
		File file = new File(userAvatarCache);
		file.mkdirs();// 创建文件夹
		String fileName = userAvatarCache + "avatar.jpg";// 图片名字
		try {
			out = new FileOutputStream(fileName);
			// Quality 100 is the highest JPEG setting, and avatar.jpg is overwritten each time.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flushing and closing in finally releases the stream even after a write. If opening
			// the file threw, out is still null and is skipped.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PICTRUE == requestCode) {
			if (resultCode == RESULT_OK) {
				// A gallery pick returns the image Uri in data, which goes straight to cropping.
				Uri uri = data.getData();
				cropPhoto(uri);
			}
		} else if (ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PHOTO == requestCode) {
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
		} else if (ActivityCodeUtil.USERINFO_BANGDING_PHONE_REQUEST_CODE == requestCode) {
			// Each binding branch needs both the matching result code and a non-null intent
			// carrying the expected extra; otherwise the User is left unchanged.
			if (ActivityCodeUtil.USERINFO_BANGDING_PHONE_RESULT_CODE == resultCode
					&& data != null) {
				if (data.hasExtra("user_binding_phone_num")) {
					userinfo.setPhoneNum(data
							.getStringExtra("user_binding_phone_num"));
					ohterAdapter.notifyDataSetChanged();
				}
			}
		} else if (ActivityCodeUtil.USERINFO_BANGDING_EMAIL_REQUEST_CODE == requestCode) {
			if (ActivityCodeUtil.USERINFO_BANGDING_EMAIL_RESULT_CODE == resultCode
					&& data != null) {
				if (data.hasExtra("user_binding_email_address")) {
					userinfo.setEmail(data.getStringExtra("user_binding_email_address"));
					ohterAdapter.notifyDataSetChanged();
				}
			}
		} else if (ActivityCodeUtil.USERINFO_BINDING_QQ_REQUEST_CODE == requestCode) {
			if (ActivityCodeUtil.userinfo_BINDING_QQ_RESULT_CODE == resultCode
					&& data != null) {
				if (data.hasExtra("user_binding_qq_account")) {
					userinfo.setQq(data
							.getStringExtra("user_binding_qq_account"));
					ohterAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// Reached by the crop result (request 3) and by any other unmatched code. It acts only
			// on RESULT_OK with a "data" bitmap in the extras.
			if (data != null && resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				avatarBitmap = extras == null ? null : (Bitmap) extras.getParcelable("data");
				if (avatarBitmap != null) {
					setPicToView(avatarBitmap);// 保存在SD卡中
					userAvatar.setImageBitmap(avatarBitmap);// 用ImageView显示出来
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
