// Stand-in for the Baidu search SDK: reverse geocoding over the POI data file; results on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<PoiInfo> pois = null;
        if (option.location != null) {
            List<PoiInfo> sorted = PoiInfo.byDistance(option.location);
            // Answers with up to ten nearest POIs from the file and always returns true, where the
            // Baidu SDK asks its server.
            pois = new ArrayList<>(sorted.subList(0, Math.min(10, sorted.size())));
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(pois);
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
