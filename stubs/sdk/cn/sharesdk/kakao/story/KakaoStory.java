// Stand-in for the ShareSDK KakaoStory platform: only its name.
package cn.sharesdk.kakao.story;

public class KakaoStory {
    public static final String NAME = "KakaoStory";
}
