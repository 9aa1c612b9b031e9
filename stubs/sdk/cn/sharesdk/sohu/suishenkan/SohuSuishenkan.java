// Stand-in for the ShareSDK SohuSuishenkan platform: only its name.
package cn.sharesdk.sohu.suishenkan;

public class SohuSuishenkan {
    public static final String NAME = "SohuSuishenkan";
}
