// Stand-in for the ShareSDK LinkedIn platform: only its name.
package cn.sharesdk.linkedin;

public class LinkedIn {
    public static final String NAME = "LinkedIn";
}
