// Stand-in for the Getui push SDK. The client id is made once per install (a random UUID kept
// in SharedPreferences). Pushes reach the app's PushReceiver as a broadcast whose extras are
// "action" (int, 10001 for pass-through data) and "payload" (byte[]); this class sends none.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Registers this install with the push service: makes its client id if there is none. */
    public void initialize(Context context) {
        // No push server is contacted; the id is only local, unlike Getui's server-assigned client
        // id.
        getClientid(context);
    }

    public synchronized String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).commit();
        }
        return id;
    }
}
