// Stand-in for the ShareSDK Instagram platform: only its name.
package cn.sharesdk.instagram;

public class Instagram {
    public static final String NAME = "Instagram";
}
