// Stand-in for the ShareSDK Evernote platform: only its name.
package cn.sharesdk.evernote;

public class Evernote {
    public static final String NAME = "Evernote";
}
