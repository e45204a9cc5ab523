package common;

/**
 * How the map screens are laid out in this session.
 */
public final class MapPreferences {
    private static volatile boolean splitMode;

    private MapPreferences() {
    }

    /** True while the screens show the device list and map side by side, with the bottom bar. */
    public static boolean isSplitMode() {
        return splitMode;
    }

    public static void setSplitMode(boolean split) {
        splitMode = split;
    }
}
