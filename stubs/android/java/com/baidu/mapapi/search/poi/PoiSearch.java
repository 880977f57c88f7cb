// Stand-in for the Baidu search SDK: keyword search (name or address) over the POI data file,
// pages of 10 from pageNum 0; results on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the PoiInfo list in the app process by substring, while Baidu's PoiSearch sends the
 * query to Baidu's online search service, so results here depend only on the PoiInfo data.
 */
public class PoiSearch {
    private static final int PAGE_SIZE = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : PoiInfo.all()) {
            boolean inCity = option.city == null || option.city.isEmpty() || p.city.contains(option.city);
            if (inCity && matches(p, option.keyword)) {
                found.add(p);
            }
        }
        return deliver(found, option.pageNum);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        if (option.location != null) {
            for (PoiInfo p : PoiInfo.byDistance(option.location)) {
                if (PoiInfo.distance(option.location, p.location) <= option.radius && matches(p, option.keyword)) {
                    found.add(p);
                }
            }
        }
        return deliver(found, option.pageNum);
    }

    public void destroy() {
        listener = null;
    }

    private static boolean matches(PoiInfo p, String keyword) {
        return keyword != null && (p.name.contains(keyword) || p.address.contains(keyword));
    }

    private boolean deliver(List<PoiInfo> found, int page) {
        int from = page * PAGE_SIZE;
        List<PoiInfo> pois = from >= 0 && from < found.size()
                ? new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) : null;
        final PoiResult result = new PoiResult(pois);
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }
}
