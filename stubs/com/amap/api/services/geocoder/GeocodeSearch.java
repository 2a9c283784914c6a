// Stand-in for the AMap search SDK's GeocodeSearch (the served SDK needs AMap's web service, which
// this host cannot reach). It geocodes against the place table of the AMap location stand-in
// (stubs/com/amap/api/location/places.txt; system property amap.places names another; each line:
// longitude, latitude, province, city, district, adcode, name): a point gets the nearest place
// within 20 km, an address the place whose district or name it contains. Results come on the main
// thread, as from the SDK.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.road.Crossroad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 地理编码、逆地理编码。
 */
public class GeocodeSearch {
    private static final double MAX_KM = 20;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The address around the query's point: its district, the place and its road. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        String[] best = null;
        double bestKm = MAX_KM;
        for (String[] p : places()) {
            double km = km(query.getPoint().getLongitude(), query.getPoint().getLatitude(), Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        RegeocodeResult result = null;
        if (best != null) {
            LatLonPoint point = new LatLonPoint(Double.parseDouble(best[1]), Double.parseDouble(best[0]));
            List<PoiItem> pois = new ArrayList<>();
            pois.add(new PoiItem(best[6], best[2] + best[4] + best[6], point));
            List<RegeocodeRoad> roads = new ArrayList<>();
            roads.add(new RegeocodeRoad(best[6], point));
            result = new RegeocodeResult(query, new RegeocodeAddress(best[4], pois, new ArrayList<Crossroad>(), roads));
        }
        final RegeocodeResult answer = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(answer, answer != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR);
                }
            }
        });
    }

    /** The positions of the places whose district or name the query's address contains. */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final List<GeocodeAddress> found = new ArrayList<>();
        String name = query.getLocationName() == null ? "" : query.getLocationName();
        for (String[] p : places()) {
            if (name.contains(p[4]) || name.contains(p[6])) {
                found.add(new GeocodeAddress(name, p[4], new LatLonPoint(Double.parseDouble(p[1]), Double.parseDouble(p[0]))));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGeocodeSearched(new GeocodeResult(query, found), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static List<String[]> places() {
        List<String[]> places = new ArrayList<>();
        String file = System.getProperty("amap.places", "stubs/com/amap/api/location/places.txt");
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (line.startsWith("#") || f.length < 7) continue;
                for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
                places.add(f);
            }
        } catch (IOException e) {
            System.err.println("amap places: " + e);
        }
        return places;
    }

    /** 两点间的球面距离（千米） */
    private static double km(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
