// Stand-in for the ShareSDK FacebookMessenger platform: only its name.
package cn.sharesdk.facebookmessenger;

public class FacebookMessenger {
    public static final String NAME = "FacebookMessenger";
}
