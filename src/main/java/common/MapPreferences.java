package common;

/**
 * Map-screen state shared by MapActivity, its split panes and the settings screens, for the life of
 * the process.
 */
public final class MapPreferences {
    private static volatile boolean splitMode;
    private static volatile boolean fullScreen;
    private static volatile String phoneNumber = "";

    private MapPreferences() {
    }

    /** Whether MapActivity shows the two-pane (list and map) layout. */
    public static boolean isSplitMode() {
        return splitMode;
    }

    public static void setSplitMode(boolean split) {
        splitMode = split;
    }

    /** Whether the map pane fills the screen in the two-pane layout. */
    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static void setFullScreen(boolean full) {
        fullScreen = full;
    }

    /** The contact number shown to a finder of the selected device (plain text). */
    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void setPhoneNumber(String number) {
        phoneNumber = number;
    }
}
