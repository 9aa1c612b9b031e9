// Stand-in for the ShareSDK VKontakte platform: only its name.
package cn.sharesdk.vkontakte;

public class VKontakte {
    public static final String NAME = "VKontakte";
}
