// Stand-in for the ShareSDK Bluetooth platform: only its name.
package cn.sharesdk.system.bluetooth;

public class Bluetooth {
    public static final String NAME = "Bluetooth";
}
