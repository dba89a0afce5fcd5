/*
 * Formats the straight-line distance between two latitude/longitude points for display.
 */
package com.quaveren.ata.utils;

import android.location.Location;

import java.util.Locale;

/**
 * 距离
 */
public class LocationUtils {

    /**
     * The distance between two points, as "850m" below a kilometre, else "1.2km".
     */
    public static String getFormatDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        float meters = results[0];
        // The cast truncates, so 999.9 m shows "999m". From 1000 m on, 1234 m shows "1.2km".
        if (meters < 1000) {
            return (int) meters + "m";
        }
        return String.format(Locale.CHINA, "%.1fkm", meters / 1000f);
    }
}
