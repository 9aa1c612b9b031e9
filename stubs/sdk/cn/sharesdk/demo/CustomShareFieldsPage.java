// Stand-in for the ShareSDK demo app's custom share fields page: no fields are entered here,
// so every field keeps the default the caller gives.
package cn.sharesdk.demo;

public class CustomShareFieldsPage {

    public static String getString(String key, String def) {
        return def;
    }
}
