package common;

/**
 * The tag that goes with each command to the cloud server: which action it is and the target's versions.
 */
public final class ReportUtils {
    private ReportUtils() {
    }

    /** code is the action (e.g. "01002" erase, "01006" exit lost mode, "01009" lock). */
    public static String buildReportInfo(String code, String appVersion, String romVersion) {
        return code + "_" + (appVersion == null ? "" : appVersion) + "_" + (romVersion == null ? "" : romVersion);
    }
}
