// Stand-in for the ShareSDK Yixin platform: only its name.
package cn.sharesdk.yixin.friends;

public class Yixin {
    public static final String NAME = "Yixin";
}
