// Stand-in for the ShareSDK Renren platform: only its name.
package cn.sharesdk.renren;

public class Renren {
    public static final String NAME = "Renren";
}
