/*
 * Turns the four LoginHandler callbacks into two empty messages: onLogin sends MSG_CHECK_OK, while
 * onLogout and onError send MSG_CHECK_FAIL.
 */
package common;

import android.os.Handler;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * The account SDK's answer to a password check, posted to the screen's handler.
 */
public class PasswordCheckCallback implements LoginHandler {
    public static final int MSG_CHECK_OK = 1;
    public static final int MSG_CHECK_FAIL = 2;

    private final Handler handler;

    public PasswordCheckCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onLogin(CloudAccount[] accounts, int index) {
        send(MSG_CHECK_OK);
    }

    @Override
    public void onLogout(CloudAccount[] accounts, int index) {
        send(MSG_CHECK_FAIL);
    }

    /**
     * Sends nothing, so the handler gets its verdict only from the other three callbacks.
     */
    @Override
    public void onFinish(CloudAccount[] accounts) {
    }

    @Override
    public void onError(ErrorStatus errorStatus) {
        send(MSG_CHECK_FAIL);
    }

    /**
     * With a null handler every result is dropped quietly instead of throwing. Used with
     * HwIdLoginHelper.checkPassword, a different signed-in user arrives as onLogout and so counts
     * as a failure.
     */
    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
