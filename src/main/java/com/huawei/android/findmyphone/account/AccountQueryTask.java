/*
 * Asks a content provider, off the main thread, whether an account is logged in, then hands the
 * answer to a callback on the main thread. doInBackground reads the hasLogin column of the first
 * row. onPostExecute skips the callback when the task was cancelled and turns a null result into
 * false.
 */
package com.huawei.android.findmyphone.account;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import common.HwLog;

public class AccountQueryTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "AccountQueryTask";
    private QueryAccountCallback callback;

    public AccountQueryTask(QueryAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HwLog.i(TAG, "AccountQueryTask--doInBackground");
        Uri uri = Uri.parse("content://com.huawei.hwid.api.provider/has_login");
        Cursor cursor = PhoneFinderApplication.getInstance().getContentResolver()
                .query(uri, null, null, null, null);

        // try-with-resources closes the cursor on every return path; a null cursor or an empty
        // result falls through to false.
        try (Cursor cr1 = cursor){
            if (cr1 != null) {
                if (cr1.moveToFirst()) {
                    // Only the integer 1 counts as logged in; any other value gives false.
                    if (1 == cr1.getInt(cr1.getColumnIndex("hasLogin"))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isLogin) {
        if (isCancelled()) {
            HwLog.i(TAG, "query login state cancel");
            return;
        }
        if (isLogin == null) {
            HwLog.e(TAG, "query login state error");
            isLogin = false;
        }

        if (callback != null) {
            callback.onEndQueryAccount(isLogin);
        }
    }

    public interface QueryAccountCallback {
        void onEndQueryAccount(Boolean isLogin);
    }

}
