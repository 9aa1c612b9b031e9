// Stand-in for the ShareSDK Pocket platform: only its name.
package cn.sharesdk.pocket;

public class Pocket {
    public static final String NAME = "Pocket";
}
