// Stand-in for the MobTools helper of ShareSDK: the share cache folder in the app's cache dir.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {

    /** Path of the share cache folder (a sub-folder when category is given), ending with a separator. */
    public static String getCachePath(Context context, String category) {
        File dir = new File(context.getCacheDir(), "share");
        if (category != null) {
            dir = new File(dir, category);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
