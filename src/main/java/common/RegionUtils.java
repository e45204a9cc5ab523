package common;

import java.util.Locale;

/**
 * Region and device type values sent to the cloud server.
 */
public final class RegionUtils {
    private RegionUtils() {
    }

    /**
     * The account's device type is stored as text; one that is not a number reads as 0.
     */
    public static int parseDeviceType(String deviceType) {
        try {
            return Integer.parseInt(deviceType);
        } catch (NumberFormatException e) {
            HwLog.e("RegionUtils", "parseDeviceType: not a number");
            return 0;
        }
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
