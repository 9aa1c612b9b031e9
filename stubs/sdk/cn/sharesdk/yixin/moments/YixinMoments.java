// Stand-in for the ShareSDK YixinMoments platform: only its name.
package cn.sharesdk.yixin.moments;

public class YixinMoments {
    public static final String NAME = "YixinMoments";
}
