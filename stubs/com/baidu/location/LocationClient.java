package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu location SDK's client. The location service is not rebuilt: started, it
 * reports once, on the main thread, the device's last known position (if the app may read it); when
 * the options ask for the address, it names the position by the nearest place of places.txt within
 * {@value #PLACE_RADIUS} metres (none farther away).
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;
    private LocationClientOption option = new LocationClientOption();
    static final String PLACES_PATH = "stubs/com/baidu/location/places.txt";
    static final float PLACE_RADIUS = 50000;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = new BDLocation();
                Location last = lastKnown();
                if (last != null) {
                    fix.setLatitude(last.getLatitude());
                    fix.setLongitude(last.getLongitude());
                    if (option.needAddress) {
                        fix.setAddrStr(placeNear(last));
                    }
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    private Location lastKnown() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (RuntimeException e) {
            // no permission to read the position
        }
        return null;
    }

    /** The address of the nearest place of places.txt within PLACE_RADIUS of the position, else null. */
    static String placeNear(Location position) {
        String address = null;
        float nearest = PLACE_RADIUS;
        File file = new File(PLACES_PATH);
        try (InputStream in = file.isFile() ? new FileInputStream(file) : LocationClient.class.getResourceAsStream("places.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.trim().split("\\|");
                if (f.length == 3 && !line.startsWith("#")) {
                    float[] metres = new float[1];
                    Location.distanceBetween(position.getLatitude(), position.getLongitude(),
                            Double.parseDouble(f[0]), Double.parseDouble(f[1]), metres);
                    if (metres[0] <= nearest) {
                        nearest = metres[0];
                        address = f[2];
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // no places to name the position by
        }
        return address;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
