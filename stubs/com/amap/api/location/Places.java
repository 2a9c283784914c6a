// Part of the AMap location stand-in: reverse geocoding against the small table in places.txt
// (next to this file; system property amap.places names another). Each line: longitude, latitude,
// province, city, district, adcode, name; a fix gets the nearest entry within 20 km.
package com.amap.api.location;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class Places {
    private static final double MAX_KM = 20;
    private static List<Place> places;

    static final class Place {
        double lng;
        double lat;
        String province;
        String city;
        String district;
        String adCode;
        String name;
    }

    private Places() {
    }

    static synchronized Place nearest(double lng, double lat) {
        Place best = null;
        double bestKm = MAX_KM;
        for (Place p : table()) {
            double km = km(lng, lat, p.lng, p.lat);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    private static List<Place> table() {
        if (places == null) {
            places = new ArrayList<>();
            // The table is loaded once and never retried. A read error leaves it empty, and a bad
            // number stops parsing at that line, so later fixes get no address, while AMap looks
            // addresses up on its server.
            String file = System.getProperty("amap.places", "stubs/com/amap/api/location/places.txt");
            try {
                for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                    String[] f = line.split(",");
                    if (line.startsWith("#") || f.length < 7) continue;
                    Place p = new Place();
                    p.lng = Double.parseDouble(f[0].trim());
                    p.lat = Double.parseDouble(f[1].trim());
                    p.province = f[2].trim();
                    p.city = f[3].trim();
                    p.district = f[4].trim();
                    p.adCode = f[5].trim();
                    p.name = f[6].trim();
                    places.add(p);
                }
            } catch (IOException | NumberFormatException e) {
                System.err.println("amap places: " + e);
            }
        }
        return places;
    }

    /** 两点间的球面距离（千米） */
    private static double km(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
