// Stand-in for the ShareSDK KakaoTalk platform: only its name.
package cn.sharesdk.kakao.talk;

public class KakaoTalk {
    public static final String NAME = "KakaoTalk";
}
