/*
 * Lazily created singleton that queues LocationListener callbacks and fetches location JSON
 * through NetClient, retrying on failure. Once a response is marked located, or the attempts run
 * out, the queue is drained and each listener gets one LocationData. That data comes from the
 * in-memory response, or else the copy saved under "xz_key_location", or else "unknown" values
 * plus the device locale. A successful parse also updates the static DefaultCountryCode and
 * DefaultIP for other code to read. Later getLocation calls after success skip the network and
 * answer straight from the cache.
 */
package com.weltazo.tool;

import android.content.Context;

import com.weltazo.inf.NetListener;
import com.weltazo.model.LocationData;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LocationManager {

    private static LocationManager instance;
    private ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();
    private Context context;
    private boolean located = false;
    /**
     * Counts fetch attempts over the whole singleton lifetime and is never reset.
     */
    private int retryCount = 0;
    public static String DefaultCountryCode = "unKnown";
    public static String DefaultIP = "unKnown";

    public static void getLocation(Context context, LocationListener listener) {
        // The latest caller's context replaces the stored one and is later used for reading saved
        // data and the locale.
        getInstance().context = context;
        if (getInstance().listeners == null) {
            getInstance().listeners = new ArrayList<LocationListener>();
        }
        getInstance().listeners.add(listener);
        getInstance().requestLocation(context);
    }

    private static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private void requestLocation(final Context context) {
        // Allows at most three fetches: attempts 1 to 3 raise the count to 3, and any later call
        // sees 3 > 2 and answers listeners from saved data or unknown values.
        if (retryCount > 2 || located) {
            notifyListeners();
            return;
        }
        retryCount++;
        NetClient.fetchLocation(new NetListener() {
            @Override
            public void onFailure(Object tag, Exception e) {
                Logd.e("LocationManager", "获取地址信息失败");
                e.printStackTrace();
                // Each failure starts another attempt, which stops at the retry limit.
                requestLocation(context);
            }

            @Override
            public void onSuccess(Object tag, String response) {
                Logd.e("location--->" + response);
                try {
                    // Marked located even for an empty body or an error code. Only a code-0 body is
                    // kept and saved, so an earlier saved value still serves as the fallback.
                    located = true;
                    if (response != null && response.trim().length() > 0
                            && new JSONObject(response).optInt("code", -1) == 0) {
                        locationJson = response;
                        DeviceUtil.saveData(context, "xz_key_location", response);
                    }
                    notifyListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Since located is already true, this retry does no fetch and simply notifies
                    // listeners with fallback data.
                    requestLocation(context);
                }
            }
        });
    }

    private String locationJson = null;

    private void notifyListeners() {
        // Listeners are copied and cleared before delivery, so each queued listener is called once
        // and later callers queue afresh.
        ArrayList<LocationListener> cbList = new ArrayList<LocationListener>();
        if (listeners != null && listeners.size() > 0) {
            cbList.addAll(listeners);
            listeners.clear();
        }
        for (int i = 0; i < cbList.size(); i++) {
            deliverLocation(cbList.get(i));
        }
    }

    private void deliverLocation(LocationListener listener) {
        if (listener == null) {
            return;
        }

        if (locationJson == null || locationJson.trim().length() == 0) {
            // Falls back to the last code-0 response saved on an earlier run.
            locationJson = DeviceUtil.getData(context, "xz_key_location");
        }
        if (locationJson == null || locationJson.trim().length() == 0) {
            listener.onEvent(new LocationData("unknown", "unknown", "unknown", "unknown",
                    getLanguage(), getCountry(), "unknown"));
            return;
        }

        try {
            JSONObject json = new JSONObject(locationJson);
            if (json.optInt("code", -1) == 0) {
                // A missing "data" object throws here, and the catch below delivers unknown
                // values.
                JSONObject locObj = json.getJSONObject("data");
                String country = locObj.optString("country", "unknown");
                String province = locObj.optString("province", "unknown");
                String city = locObj.optString("city", "unknown");
                String IP = locObj.optString("IP", "unknown");

                // The country name is mapped to a code, and that code plus the IP become the
                // static defaults.
                String countryCode = CountryCodeUtil.getCountryCode(country);
                DefaultCountryCode = countryCode;
                DefaultIP = IP;

                listener.onEvent(new LocationData(countryCode, country, province,
                        city, getLanguage(), getCountry(), IP));
            } else {
                listener.onEvent(new LocationData("unknown", "unknown", "unknown", "unknown",
                        getLanguage(), getCountry(), "unknown"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onEvent(new LocationData("unknown", "unknown", "unknown", "unknown",
                    getLanguage(), getCountry(), "unknown"));
        }

    }

    private String getLanguage() {
        // "CN" is returned only when reading the locale throws, for example when the context is
        // null.
        String language = "CN";
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            language = locale.getLanguage();
            Logd.e("LocationManager", "getLanguage: " + language);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return language;
    }

    private String getCountry() {
        String country = "CN";
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            country = locale.getCountry();
            Logd.e("LocationManager", "getLanguageCountryCode: " + country);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return country;
    }

    public interface LocationListener {
        void onEvent(LocationData locationData);
    }
}
