/*
 * The constructor does all the work, so a listener callback can arrive before it returns when a
 * cached fix exists. Providers are tried in the order getProviders returns them for a last known
 * fix, and only the first enabled provider is asked for a fresh one.
 */
package com.game.unity.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.game.unity.permission.PermissionsManager;

import java.util.List;
import java.util.Locale;

/**
 * 定位：构造时即开始。先取各定位源最近一次的位置，没有则请求一次定位；拿到位置后用 Geocoder 反查地址，
 * 结果通过 LocationListener 回调（反查不到地址时只带经纬度）。没有定位权限或没有可用的定位源时回调 OnFail。
 */
@SuppressWarnings("deprecation")
public class LocationUtil {

    public interface LocationListener {
        void onSuccess(Address address);

        void OnFail();
    }

    private final Activity mActivity;
    private final LocationListener mListener;

    @SuppressLint("MissingPermission")
    public LocationUtil(Activity activity, LocationListener listener) {
        mActivity = activity;
        mListener = listener;
        PermissionsManager pm = PermissionsManager.getInstance();
        // Either coarse or fine permission is enough; it fails only when both are missing.
        if (!pm.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !pm.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e("LocationUtil", "no location permission");
            mListener.OnFail();
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, and a missing service is treated like
        // an empty list.
        List<String> providers = lm == null ? null : lm.getProviders(true);
        if (providers == null || providers.isEmpty()) {
            mListener.OnFail();
            return;
        }
        for (String provider : providers) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                onLocation(last);
                return;
            }
        }
        // Only providers.get(0) is asked; if it is turned off before a fix arrives,
        // onProviderDisabled reports failure.
        lm.requestSingleUpdate(providers.get(0), new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                mListener.OnFail();
            }
        }, Looper.getMainLooper());
    }

    private void onLocation(Location location) {
        Address address = null;
        try {
            // If Geocoder is absent, or the lookup throws or finds nothing, address stays null.
            if (Geocoder.isPresent()) {
                // getFromLocation is a blocking lookup on whichever thread delivered the fix: the
                // constructor's caller for a cached fix, or the main thread for the single update.
                List<Address> list = new Geocoder(mActivity, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    address = list.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (address == null) {
            // The fallback Address carries only the default locale and no address lines, so
            // callers get just the coordinates set below.
            address = new Address(Locale.getDefault());
        }
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        mListener.onSuccess(address);
    }
}
