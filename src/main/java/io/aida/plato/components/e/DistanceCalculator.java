/*
 * Great-circle distance in metres between two latitude/longitude pairs given in degrees, computed
 * with the haversine formula on a mean Earth radius of 6,371 km and returned as a float.
 */
package io.aida.plato.components.e;

public class DistanceCalculator {

        public static float haversineDistance(double lat1, double lng1, double lat2, double lng2) {
            int r = 6371000; // average radius of the earth in meters
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                            * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            // c is the central angle in radians; points one degree of latitude apart on one
            // meridian give c ≈ 0.017453 and a distance of about 111,195 m.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            float dist = (float) (r * c);
            return dist;
        }
    }
