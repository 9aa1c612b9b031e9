// Stand-in for the Qihoo 360 ad SDK: shows no ad, does nothing.
package com.qihoo.gamead;

import android.app.Activity;

public class QihooAdAgent {

    public static void loadAd(Activity activity) {
    }
}
