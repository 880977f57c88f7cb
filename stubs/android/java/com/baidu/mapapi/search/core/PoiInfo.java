// Stand-in for the Baidu search SDK: a POI, read from the classpath file /baidu-pois.tsv
// (name, address, city, latitude, longitude).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;

    private static List<PoiInfo> all;

    /**
     * Baidu's PoiInfo has no such list; here every POI comes from the bundled file, read once and
     * cached, not from search results.
     */
    public static synchronized List<PoiInfo> all() {
        if (all == null) {
            List<PoiInfo> list = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    PoiInfo.class.getResourceAsStream("/baidu-pois.tsv"), "UTF-8"))) {
                String line;
                while ((line = r.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (f.length == 5) {
                        PoiInfo p = new PoiInfo();
                        p.name = f[0];
                        p.address = f[1];
                        p.city = f[2];
                        p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                        list.add(p);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }

    /** Distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double y = Math.toRadians(b.latitude - a.latitude);
        double x = Math.toRadians(b.longitude - a.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    public static List<PoiInfo> byDistance(final LatLng from) {
        List<PoiInfo> list = new ArrayList<>(all());
        Collections.sort(list, (p, q) -> Double.compare(distance(from, p.location), distance(from, q.location)));
        return list;
    }
}
