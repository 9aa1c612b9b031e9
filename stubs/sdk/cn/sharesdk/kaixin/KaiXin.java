// Stand-in for the ShareSDK KaiXin platform: only its name.
package cn.sharesdk.kaixin;

public class KaiXin {
    public static final String NAME = "KaiXin";
}
