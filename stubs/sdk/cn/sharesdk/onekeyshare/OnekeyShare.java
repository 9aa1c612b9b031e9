// Stand-in for the ShareSDK one-key share: the setters store the share; show() hands it to the
// callbacks as done on the main thread, on the platform set by setPlatform or the default one.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {
    private static final String DEFAULT_PLATFORM = "Wechat";
    private static final int ACTION_SHARE = 9;

    private final HashMap<String, Object> fields = new HashMap<String, Object>();
    private final List<String> hiddenPlatforms = new ArrayList<String>();
    private String platform;
    /**
     * Silent mode, QQ auth support, theme, hidden platforms, dialog mode, SSO and the edit-page
     * background are only stored and never read here, unlike ShareSDK, where they shape the share
     * screens.
     */
    private boolean silent;
    private boolean shareFromQQAuthSupport;
    private boolean dialogMode;
    private boolean disableSSO;
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private View editPageBackground;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        fields.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        fields.put("text", text);
    }

    public void setImagePath(String imagePath) {
        fields.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        fields.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        fields.put("url", url);
    }

    public void setFilePath(String filePath) {
        fields.put("filePath", filePath);
    }

    public void setComment(String comment) {
        fields.put("comment", comment);
    }

    public void setSite(String site) {
        fields.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        fields.put("siteUrl", siteUrl);
    }

    public void setVenueName(String venueName) {
        fields.put("venueName", venueName);
    }

    public void setVenueDescription(String venueDescription) {
        fields.put("venueDescription", venueDescription);
    }

    public void setLatitude(float latitude) {
        fields.put("latitude", latitude);
    }

    public void setLongitude(float longitude) {
        fields.put("longitude", longitude);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setShareFromQQAuthSupport(boolean support) {
        this.shareFromQQAuthSupport = support;
    }

    public void addHiddenPlatform(String name) {
        hiddenPlatforms.add(name);
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setEditPageBackground(View background) {
        this.editPageBackground = background;
    }

    /** Shares the stored fields: the result handed to onComplete holds them. */
    public void show(Context context) {
        // No share screen is shown and nothing is posted anywhere; when a callback is set,
        // onComplete always follows, and onError and onCancel are never called, unlike ShareSDK's
        // real share.
        final HashMap<String, Object> share = new HashMap<String, Object>(fields);
        final Platform target = new Platform(platform != null ? platform : DEFAULT_PLATFORM);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (customizeCallback != null) {
                    customizeCallback.onShare(target, new Platform.ShareParams(share));
                }
                if (callback != null) {
                    callback.onComplete(target, ACTION_SHARE, share);
                }
            }
        });
    }
}
