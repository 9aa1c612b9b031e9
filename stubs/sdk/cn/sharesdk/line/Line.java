// Stand-in for the ShareSDK Line platform: only its name.
package cn.sharesdk.line;

public class Line {
    public static final String NAME = "Line";
}
