// Stand-in for the ShareSDK Pinterest platform: only its name.
package cn.sharesdk.pinterest;

public class Pinterest {
    public static final String NAME = "Pinterest";
}
