// Small working replacement for the Baidu search SDK's GeoCoder (not served by any registry): hands the
// search on to the platform's android.location.Geocoder and answers the listener on the main thread
// (platform coordinates, not Baidu's bd09ll).
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Looks up city and address joined into one string with the platform Geocoder, keeps the first
 * match only, and posts the result to the listener on the main looper, unlike Baidu's, which
 * queries its own service.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final String address = option.mAddress;
        Geocoder geocoder = new Geocoder(ActivityThread.currentApplication());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(option.mCity + address, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(address, found);
                }

                @Override
                public void onError(String message) {
                    answer(address, null);
                }
            });
        } else {
            // Before API 33 the lookup blocks the calling thread in this stub.
            List<Address> found = null;
            try {
                found = geocoder.getFromLocationName(option.mCity + address, 1);
            } catch (IOException e) {
                // no result
            }
            answer(address, found);
        }
        return true;
    }

    private void answer(final String address, List<Address> found) {
        final LatLng location = found == null || found.isEmpty() ? null
                : new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(new GeoCodeResult(address, location));
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
