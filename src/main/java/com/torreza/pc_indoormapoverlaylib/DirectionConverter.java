package com.torreza.pc_indoormapoverlaylib;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the encoded polylines of a directions answer
 */
public class DirectionConverter
{
    /**
     * Each value is a zig-zag signed delta of 1e-5 degrees in 5-bit chunks (+63, 0x20 = more follows),
     * latitude then longitude.
     */
    public static List<LatLng> decodePoly(String encoded)
    {
        final List<LatLng> poly = new ArrayList<>();
        final int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            final int[] delta = new int[2];
            for (int k = 0; k < 2; ++k) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
