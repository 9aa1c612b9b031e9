// Stand-in for the ShareSDK Mingdao platform: only its name.
package cn.sharesdk.mingdao;

public class Mingdao {
    public static final String NAME = "Mingdao";
}
