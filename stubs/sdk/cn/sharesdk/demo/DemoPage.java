// Stand-in for the ShareSDK demo app's pages: there is no demo page here, so no edit-page background.
package cn.sharesdk.demo;

import android.view.View;

public class DemoPage {

    public static View getPage1() {
        return null;
    }
}
