// Stand-in for the ShareSDK Douban platform: only its name.
package cn.sharesdk.douban;

public class Douban {
    public static final String NAME = "Douban";
}
