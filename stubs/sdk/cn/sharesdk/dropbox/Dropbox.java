// Stand-in for the ShareSDK Dropbox platform: only its name.
package cn.sharesdk.dropbox;

public class Dropbox {
    public static final String NAME = "Dropbox";
}
