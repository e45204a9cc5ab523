package common;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.huawei.android.findmyphone.findmyphone.LocateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Trajectory lists (order and thinning) and coordinate systems: WGS-84 (GPS), GCJ-02 (maps
 * inside China) and BD-09 (the built-in map).
 */
public final class TrajectoryUtil {
    /** A trajectory longer than this is thinned a second time. */
    private static final int MAX_POINTS = 50;

    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY = 0.00669342162296594323;
    private static final double BD_FACTOR = Math.PI * 3000.0 / 180.0;

    private TrajectoryUtil() {
    }

    /** A new list of the points, oldest first. */
    public static ArrayList<LocateResult> sortTrajectory(ArrayList<LocateResult> trajectory) {
        ArrayList<LocateResult> sorted = new ArrayList<LocateResult>(trajectory);
        Collections.sort(sorted, new Comparator<LocateResult>() {
            @Override
            public int compare(LocateResult left, LocateResult right) {
                return Long.compare(left.getCreateTime(), right.getCreateTime());
            }
        });
        return sorted;
    }

    /**
     * Copies the points of {@code in} to {@code out}, leaving out each point that lies within the
     * minimum spacing of the last point kept: the larger accuracy of the two on the first pass,
     * an equal share of the whole path on the second. The last point (the current position)
     * always stays.
     */
    public static void filterTrajectory(ArrayList<LocateResult> out, ArrayList<LocateResult> in, boolean secondPass) {
        double share = secondPass ? pathLength(in) / MAX_POINTS : 0.0;
        for (int i = 0; i < in.size(); i++) {
            LocateResult point = in.get(i);
            if (out.isEmpty()) {
                out.add(point);
                continue;
            }
            LocateResult last = out.get(out.size() - 1);
            double spacing = secondPass ? share : Math.max(last.getAccuracy(), point.getAccuracy());
            if (distance(last, point) > spacing) {
                out.add(point);
            } else if (i == in.size() - 1) {
                out.set(out.size() - 1, point);
            }
        }
    }

    public static boolean needFilterAgain(ArrayList<LocateResult> trajectory) {
        return trajectory.size() > MAX_POINTS;
    }

    private static double pathLength(List<LocateResult> points) {
        double length = 0.0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
        }
        return length;
    }

    private static double distance(LocateResult from, LocateResult to) {
        return DistanceUtil.getDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude()));
    }

    /** Inside China by the country code when there is one, else by the mainland's bounding box. */
    public static boolean isInChina(double lat, double lng, String countryCode) {
        if (countryCode != null && !countryCode.isEmpty()) {
            return "CN".equalsIgnoreCase(countryCode);
        }
        return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
    }

    /** WGS-84 to GCJ-02 inside China; elsewhere the point stays as it is. */
    public static LatLngResult transformGps(double lat, double lng, String countryCode) {
        if (!isInChina(lat, lng, countryCode)) {
            return new LatLngResult(lat, lng);
        }
        return transformChina(lat, lng);
    }

    /** WGS-84 to GCJ-02 (the published offset formula). */
    public static LatLngResult transformChina(double lat, double lng) {
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - ECCENTRICITY * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((AXIS * (1 - ECCENTRICITY)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLngResult(lat + dLat, lng + dLng);
    }

    private static double wave(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }

    /** GCJ-02 to BD-09. */
    public static LatLngResult toBaiduCoordinate(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * BD_FACTOR);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * BD_FACTOR);
        return new LatLngResult(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
