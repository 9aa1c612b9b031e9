// Stand-in for the ShareSDK Tumblr platform: only its name.
package cn.sharesdk.tumblr;

public class Tumblr {
    public static final String NAME = "Tumblr";
}
