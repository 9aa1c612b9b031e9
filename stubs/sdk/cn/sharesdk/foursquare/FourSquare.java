// Stand-in for the ShareSDK FourSquare platform: only its name.
package cn.sharesdk.foursquare;

public class FourSquare {
    public static final String NAME = "FourSquare";
}
