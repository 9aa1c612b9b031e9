// Stand-in for the ShareSDK GooglePlus platform: only its name.
package cn.sharesdk.google;

public class GooglePlus {
    public static final String NAME = "GooglePlus";
}
