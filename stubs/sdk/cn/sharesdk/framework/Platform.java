// Stand-in for the ShareSDK platform type: a sharing platform known by its name.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The fields of one share. */
    public static class ShareParams {
        /**
         * Unlike ShareSDK's ShareParams, this one offers no setters to change a share's fields.
         */
        private final HashMap<String, Object> fields;

        public ShareParams(HashMap<String, Object> fields) {
            this.fields = fields;
        }
    }
}
