/*
 * Gives React Native JavaScript the device's last known network-based position as a string through
 * a callback. It reads the cached fix instead of requesting a new one, and each path invokes the
 * callback exactly once.
 */
package com.velvodex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.List;

public class NetLocation extends ReactContextBaseJavaModule {
    //上下文
    private ReactApplicationContext reactContext;
    //地理位置管理是服务类，提供获取当前地理位置的方法
    private LocationManager locationManager;
    private String provider;
    List<String> providers;

    public NetLocation(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        locationManager = (LocationManager) reactContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Enabled providers are read only here, so a provider switched on after the module is
        // built is not seen by getLocation.
        providers = locationManager.getProviders(true);
    }


    @ReactMethod
    public void getLocation(Callback callback) {
        // Only the network provider is tried; if it was not in the snapshot, the callback gets an
        // empty string, the same as a missing fix.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
            // Either the fine or the coarse grant is enough; the no-permission text is sent only
            // when both are missing.
            if (ActivityCompat.checkSelfPermission(reactContext.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(reactContext.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                callback.invoke("无权限");
                return;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                // The result is a hand-built string, not JSON: a fix at 30.5, 114.2 yields "
                // {latitude:30.5,longitude:114.2}", with a leading space and unquoted keys.
                callback.invoke(" {latitude:" + location.getLatitude() + ",longitude:" + location.getLongitude() + "}");
            } else {
                callback.invoke("");
            }

        } else {
            callback.invoke("");
        }


    }


    @Override
    public String getName() {
        return "netLocation";
    }

}
