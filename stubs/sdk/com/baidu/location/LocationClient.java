// Stand-in for the Baidu location SDK's client: start() reports one fix to the registered
// listeners on the main thread, taken from Android's LocationManager last known location
// (the newest of any provider) when there is one, else a BDLocation with no coordinates.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                // Coordinate type, scan span and timeout from the option are ignored here:
                // coordinates come as Android gives them, unconverted, and no further fixes
                // follow, unlike Baidu's client.
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        BDLocation bd = new BDLocation();
        Location last = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            for (String provider : lm.getAllProviders()) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
        }
        if (last == null) {
            // Without any last known location the fix keeps locType 0, where Baidu reports a
            // failure code instead.
            return bd;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(last.getProvider());
        bd.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bd.latitude = last.getLatitude();
        bd.longitude = last.getLongitude();
        bd.radius = last.getAccuracy();
        bd.speed = last.getSpeed() * 3.6f;
        bd.direction = last.getBearing();
        if (gps && last.getExtras() != null) {
            bd.satelliteNumber = last.getExtras().getInt("satellites");
        }
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    bd.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    bd.city = a.getLocality();
                    bd.province = a.getAdminArea();
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        return bd;
    }
}
