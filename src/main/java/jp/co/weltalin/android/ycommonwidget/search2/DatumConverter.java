/*
 * Holds a latitude and longitude and, on construction, derives tokyoLat and tokyoLon from them by
 * a fixed linear formula.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import android.location.Location;

public final class DatumConverter {

	public double lat;
	public double lon;
	public double tokyoLat;
	public double tokyoLon;

    public DatumConverter(double latitude, double longitude) {
        lat = latitude;
        lon = longitude;
        convert();
    }

    public DatumConverter(Location location) {
        lat = location.getLatitude();
        lon = location.getLongitude();
        convert();
    }

    /**
     * Each output adds small multiples of both inputs and subtracts a constant; e.g. lat 35, lon
     * 139 gives tokyoLat ≈ 34.99671.
     */
    private void convert() {
        tokyoLat = lat + 0.00010696D * lat - 1.7467E-05D * lon - 0.0046020000000000001D;
        tokyoLon = lon + 4.6047000000000001E-05D * lat + 8.3048999999999997E-05D * lon - 0.010041D;
    }
}
