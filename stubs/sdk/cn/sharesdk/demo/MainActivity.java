// Stand-in for the ShareSDK demo app's sample image fields: there is no sample image here.
package cn.sharesdk.demo;

public class MainActivity {
    public static String TEST_IMAGE;
    public static String TEST_IMAGE_URL;
}
