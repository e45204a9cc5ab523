// Stand-in for the account SDK's error report.
package com.huawei.hwid.core.helper.handler;

/**
 * Holds an error code and reason unchanged.
 */
public class ErrorStatus {
    private final int errorCode;
    private final String errorReason;

    public ErrorStatus(int errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }
}
