package common;

import android.content.Context;

/**
 * The tag that goes with each command to the cloud server: which action it is and the target's versions.
 * Also the analytics events.
 */
public final class ReportUtils {
    private ReportUtils() {
    }

    /** code is the action (e.g. "01002" erase, "01006" exit lost mode, "01009" lock). */
    public static String buildReportInfo(String code, String appVersion, String romVersion) {
        return code + "_" + (appVersion == null ? "" : appVersion) + "_" + (romVersion == null ? "" : romVersion);
    }

    /** An analytics event (e.g. "01016" web map loaded); no analytics service here, so it goes to the log. */
    public static void report(Context context, String result, String reason, String eventId, int count,
            String errorCode, String extra, String tag) {
        HwLog.i(tag, "report " + eventId + ": " + result + ", count " + count + ", error " + errorCode
                + (reason == null ? "" : ", " + reason) + (extra == null ? "" : ", " + extra));
    }
}
