// Stand-in for the Baidu location SDK's geofence client: the app only keeps it, so it holds its context.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
    private final Context context;

    public GeofenceClient(Context context) {
        this.context = context;
    }
}
