// Stand-in for the ShareSDK Instapaper platform: only its name.
package cn.sharesdk.instapaper;

public class Instapaper {
    public static final String NAME = "Instapaper";
}
