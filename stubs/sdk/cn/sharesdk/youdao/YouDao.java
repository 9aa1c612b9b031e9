// Stand-in for the ShareSDK YouDao platform: only its name.
package cn.sharesdk.youdao;

public class YouDao {
    public static final String NAME = "YouDao";
}
