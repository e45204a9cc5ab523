/*
 * Holds one latitude and longitude pair that cannot change after construction, with no range check
 * on either value.
 */
package common;

/**
 * A converted coordinate pair in degrees.
 */
public final class LatLngResult {
    private final double latitude;
    private final double longitude;

    public LatLngResult(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
