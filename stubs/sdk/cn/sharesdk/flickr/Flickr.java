// Stand-in for the ShareSDK Flickr platform: only its name.
package cn.sharesdk.flickr;

public class Flickr {
    public static final String NAME = "Flickr";
}
