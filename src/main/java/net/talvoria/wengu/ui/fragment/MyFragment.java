/*
 * Shows the current user's name and avatar above a menu list, and sends menu taps to the question
 * and collection screens, the system, recommend and about dialogs, and an ad loader. A repeating
 * timer posts to mHandler every three seconds so the menu adapter is redrawn. Tapping the header
 * either opens login or offers a gallery or camera choice. A bitmap passed to setPicToView is
 * written to a cache file, and that path goes to sendImage, whose background task uploads it with
 * the stored session cookie. On success the task saves the returned avatar URL and reloads the
 * picture through showViewImage; onDestroy stops the timer and any pending tasks.
 */
package net.talvoria.wengu.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.talvoria.framework.util.http.SimpleMultipartEntity;
import net.talvoria.wengu.R;
import net.talvoria.wengu.app.BasicFragment;
import net.talvoria.wengu.app.WenguApp;
import net.talvoria.wengu.bean.User;
import net.talvoria.wengu.dialog.AboutDialog;
import net.talvoria.wengu.dialog.DialogUtil;
import net.talvoria.wengu.dialog.SystemDialog;
import net.talvoria.wengu.model.SplashModel;
import net.talvoria.wengu.model.UserModel;
import net.talvoria.wengu.my.MyCollectActivity;
import net.talvoria.wengu.my.MyQuestionActivity;
import net.talvoria.wengu.service.DataAccessService;
import net.talvoria.wengu.tools.util.ActivityCodeUtil;
import net.talvoria.wengu.tools.util.CacheUtil;
import net.talvoria.wengu.tools.util.DeviceInfo;
import net.talvoria.wengu.tools.util.ImageDownloader;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.tools.util.Util;
import net.talvoria.wengu.tools.util.VerifiBackCodeUtils;
import net.talvoria.wengu.ui.adapter.MyAdapter;
import net.talvoria.wengu.ui.customview.HKDialogLoading;
import net.talvoria.wengu.userinfo.user.UserInfoActivity;
import net.talvoria.wengu.userinfo.useraction.LoginActivity;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BasicFragment {

    private Activity mActivity;
    private RelativeLayout userLayout;
    private ImageView userIcon, userIcon2;
    private TextView userName, my_360;
    private UserModel model;
    private SharedPreferences sp;
    // 用户头像的本地缓存地址
    private String userAvatarCache = CacheUtil.cacheLongtermPath + "userCache/";
    /**
     * Caches downloaded pictures in the image folder under the external storage root, as set up in
     * onCreate.
     */
    private ImageDownloader imagedownloader;
    private MyAdapter adapter;
    private ListView listView;
    private Handler handler;
    /**
     * Created in onCreate and cancelled only in onDestroy; its task runs on a background thread,
     * so it reaches the UI only through mHandler.
     */
    private Timer timer;

    /**
     * Kept so onDestroy can cancel it; each call of sendImage replaces the reference, so only the
     * latest upload is cancelled.
     */
    private AsyncTask<Integer, Integer, String> asyncImage;
    /**
     * Kept so onDestroy can cancel it; each call of checkUpdate replaces the reference, so only
     * the latest check is cancelled.
     */
    private AsyncTask<Integer, Integer, SplashModel> asyncTask;

    /*创建一个实例*/
    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        sp = PrefsUtil.get(mActivity);
        imagedownloader = new ImageDownloader(mActivity, new File(Environment.getExternalStorageDirectory(), CacheUtil.cacheImage));
        timer = new Timer();
        // The first tick comes after 1000 ms and then every 3000 ms; it only sends message 1, and
        // mHandler ignores the message code and refreshes the adapter.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 1000, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyFragment");
        // Runs on every resume so the header picks up logins, logouts or avatar changes made on
        // other screens.
        setUserMessage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MyAdapter(mActivity);
        // listView was found in onCreateView, which runs before onActivityCreated, so it is set by
        // this point.
        listView.setAdapter(adapter);

        handler = new Handler();
        newMessageAnimation();
        userLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty stored user_id means nobody is logged in, so the tap opens the login
                // screen; otherwise it offers to change the avatar.
                if (sp.getString("user_id", "") == null || "".equals(sp.getString("user_id", ""))) {
                    final Intent inet = new Intent(mActivity, LoginActivity.class);
                    startActivity(inet);
                } else {
                    showChangeAvatarDialog();
                }
            }
        });
        userIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a User carrying only the current user name and passes it as the userinfo
                // extra to the profile screen.
                User user = new User();
                user.setUserName(WenguApp.getCurrUserModel().getName());
                startActivity(new Intent(mActivity, UserInfoActivity.class).putExtra("userinfo", user));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                String cookie = sp.getString("user_login_sissid", "");
                String userID = sp.getString("user_id", "");
                // The action is picked by row index; any index outside 0 to 5 falls through and
                // does nothing.
                switch (position) {
                    case 0:
                        Intent questionIntent = new Intent(getActivity(), MyQuestionActivity.class);
                        getActivity().startActivity(questionIntent);
                        // Opening the question list also clears the push_question flag, committed
                        // synchronously.
                        sp.edit().putBoolean("push_question", false).commit();
                        break;
                    case 1:
                        Intent collectIntent = new Intent(getActivity(), MyCollectActivity.class);
                        getActivity().startActivity(collectIntent);
                        break;
                    case 2:
                        DialogUtil.showSystemDialog(getActivity(), new SystemDialog.LoginOutListener() {
                            @Override
                            public void loginout(int type) {
                                // A type of 0 re-reads the current user and redraws the header;
                                // any other value is reported as kilobytes cleared, so 512 shows a
                                // toast ending in 512KB.
                                if (type == 0) {
                                    setUserMessage();
                                } else {
                                    Toast.makeText(mActivity, "为您清除了" + type + "KB", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case 3:
                        DialogUtil.showRecommendDialog(getActivity());
                        break;
                    case 4:
                        DialogUtil.showAboutDialog(getActivity(), new AboutDialog.DialogItemClike() {
                            @Override
                            public void itemclike(int item) {
                                // Any item in the about dialog starts an update check; the item
                                // index is ignored.
                                checkUpdate();
                            }
                        });
                        break;
                    case 5:
                        QihooAdAgent.loadAd(mActivity);
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_fragment_layout, null);
        userIcon = (ImageView) v.findViewById(R.id.user_icon);
        userIcon2 = (ImageView)v. findViewById(R.id.user_icon2);
        userName = (TextView) v.findViewById(R.id.user_name);
        userLayout = (RelativeLayout) v.findViewById(R.id.user_info_layout);
        my_360 = (TextView) v.findViewById(R.id.my_360);
        listView = (ListView)v.findViewById( R.id.my_fragment_menu_listview);
        my_360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed download link in whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse("http://download.zhushou.sogou.com/zhushou/android/3.10.2/SogouMobileTools_zhuzhan_3.10.2.apk?dn=SogouMobileTools_zhuzhan_3.10.2.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                mActivity.startActivity(intent);
            }
        });
        return v;

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }

    /*
     * 获取用户信息，如果已经登录，就拿出并显示，如果没有登录则显示"游客"
     */
    private void setUserMessage() {
        // The model is read again on each call; a non-null, non-empty id counts as logged in. The
        // name is passed through Util.PhonePassToString before display. Guests see userIcon2 with
        // userIcon hidden, and showViewImage swaps the two back.
        model = WenguApp.getCurrUserModel();
        if (model.getId() != null && !"".equals(model.getId())) {
            String username = model.getName();
            userName.setText("股友：" + Util.PhonePassToString(username));
            showViewImage();
        } else {
            userName.setText("游客");
            userIcon2.setVisibility(View.VISIBLE);
            userIcon.setVisibility(View.GONE);
        }
    }

    public void actionShare() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Builds a pair of one-second alpha animations, one from fully opaque to transparent and one
     * back again, each with its own listener.
     */
    public void newMessageAnimation() {
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeOut.setDuration(1000);
        fadeIn.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.new_message_tips_icon);

            }
        });

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });

    }

    private void checkUpdate() {
        // Shows a loading dialog, fetches update info off the UI thread using the app's version
        // code, then dismisses the dialog before acting on the result.
        asyncTask = new AsyncTask<Integer, Integer, SplashModel>() {
            private HKDialogLoading dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new HKDialogLoading(getActivity(), R.style.HKDialog);
                dialog.show();
            }

            @Override
            protected SplashModel doInBackground(final Integer[] objects) {
                return SplashModel.checkUpdate(DeviceInfo.instance(getActivity()).appVersionCode, mActivity);
            }

            @Override
            protected void onPostExecute(final SplashModel model) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null result is passed on as code 0, and VerifiBackCodeUtils decides through
                // isrun whether to go on. If it goes on, a set isupdate flag opens the update
                // dialog with the APK URL and message, and otherwise a latest-version toast is
                // shown. If it does not go on, the stored session cookie is blanked.
                new VerifiBackCodeUtils().InvalidCode(model == null ? 0 : model.getCode(), new VerifiBackCodeUtils.Invalid() {
                    @Override
                    public void invalid(boolean isrun) {
                        if (isrun) {
                            if (model != null && model.isupdate) {
                                DialogUtil.showVersionUpdateDialog(mActivity, model.getApkurl(), model.getMessage());
                            } else {
                                Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            sp.edit().putString("user_login_sissid", "").commit();
                        }
                    }
                }, mActivity);

            }
        };
        asyncTask.execute(0);
    }

    /**
     * 显示选择头像对话框
     */
    public void showChangeAvatarDialog() {
        // Gallery is the positive button and camera the negative one; each starts an activity for
        // result with its own request code, so the two results can be told apart.
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setPositiveButton("相册", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent1, ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PICTRUE);
            }
        }).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full photo to head.jpg at the external
                // storage root instead of returning it in the result intent.
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                startActivityForResult(intent2, ActivityCodeUtil.USERINFO_SET_AVATAR_FROM_PHOTO);
            }
        }).create();
        dialog.show();
    }

    /**
     * 保存裁剪之后的图片数据并压缩，然后上传
     *
     * @param bitmap
     */
    public void setPicToView(final Bitmap bitmap) {
        // When external storage isn't mounted nothing happens at all, not even the upload.
        String sdStatus = Environment.getExternalStorageState();
        if (! sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream out = null;
        String filename;
        File file = new File(userAvatarCache);
        // mkdirs returns false when the folder already exists; the result is ignored and the write
        // goes ahead.
        file.mkdirs();// 创建文件夹
        // Every avatar is written to the same avatar.jpg, so only the latest picture is kept.
        filename = userAvatarCache + "avatar.jpg";

        try {
            out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // The path is handed on rather than the bitmap, so the upload reads the file back from
        // disk.
        sendImage(filename);
    }

    private void sendImage(final String imagepath) {
        asyncImage = new AsyncTask<Integer, Integer, String>() {
            private HKDialogLoading dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new HKDialogLoading(getActivity(), R.style.HKDialog);
                dialog.show();
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null response leaves the header unchanged. Otherwise the JSON must hold an
                // integer code, and on success a headimgurl string.
                if (result != null) {
                    JSONObject job;
                    try {
                        job = new JSONObject(result);
                        int code = job.getInt("code");
                        new VerifiBackCodeUtils().InvalidCode(code, new VerifiBackCodeUtils.Invalid() {
                            @Override
                            public void invalid(boolean isrun) {
                                if (isrun) {
                                    try {
                                        // The returned URL is stored under user_headimage,
                                        // WenguApp is told to refresh that key, and the model is
                                        // read again so showViewImage downloads the new picture.
                                        String imageurl = job.getString("headimgurl");
                                        sp.edit().putString("user_headimage", imageurl).commit();
                                        WenguApp.updateUserModel("user_headimage");
                                        model = WenguApp.getCurrUserModel();
                                        showViewImage();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Blanking user_login_sissid means later uploads send an empty
                                    // Cookie header.
                                    sp.edit().putString("user_login_sissid", "").commit();
                                }
                            }
                        }, mActivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected String doInBackground(final Integer... integers) {
                return sendImageToServer(imagepath);
            }
        };
        asyncImage.execute(0);
    }

    /**
     * 上传图片
     */
    protected String sendImageToServer(String imagepath) {
        // The multipart form carries the userid, the image file, the loginname (empty when there
        // is no current model) and the install channel.
        String url = "https://api.stockforum.example/api/user/modifyheadimg";
        SimpleMultipartEntity multipart = new SimpleMultipartEntity(null);
        multipart.addPart("userid", sp.getString("user_id", ""));
        multipart.addPart("file", new File(imagepath));
        multipart.addPart("loginname", WenguApp.getCurrUserModel() != null ? WenguApp.getCurrUserModel().getName() : "");
        multipart.addPart("channel", DeviceInfo.instance(mActivity).channel);
        String cookie = sp.getString("user_login_sissid", "");
        // Only the text before the first semicolon of the stored cookie is sent, so "sid=abc;
        // path=/" becomes "sid=abc"; an empty stored value gives an empty header.
        cookie = cookie.split(";")[0];
        Header header = new BasicHeader("Cookie", cookie);
        Header[] headers = new Header[] { header };
        // Runs on the AsyncTask's background thread and returns the response text, which
        // onPostExecute parses as JSON.
        return net.talvoria.framework.util.IoUtils.sendImageToServer(url, multipart, getActivity(), headers, "utf-8");
    }

    private void showViewImage() {
        // The downloadable icon is shown even when there is no avatar; a null headimg or the
        // literal text "null" returns before any download starts.
        userIcon.setVisibility(View.VISIBLE);
        userIcon2.setVisibility(View.GONE);
        final String headimage = model.getHeadimg();
        if (headimage == null || "null".equals(headimage)) {
            return;
        }

        // Posting to a Handler created here puts the download on a later turn of the current
        // thread's message loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                String url;
                // A value containing http is used as a full URL; anything else is treated as a
                // path on the API host, so "/img/a.jpg" gets the host prefixed.
                if (headimage.contains("http")) {
                    url = headimage;
                } else {
                    url = "http://api.stockforum.example" + headimage;
                }
                imagedownloader.download(url, userIcon);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the refresh messages. Both tasks are cancelled with
        // interruption allowed, so their background work may be cut short.
        timer.cancel();
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        if (asyncImage != null) {
            asyncImage.cancel(true);
        }
    }

    /**
     * Every message refreshes the menu adapter, whatever its code. The handler is created as the
     * fragment is built, so it is bound to that thread's looper.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            adapter.notifyDataSetChanged();
        }

    };

}
