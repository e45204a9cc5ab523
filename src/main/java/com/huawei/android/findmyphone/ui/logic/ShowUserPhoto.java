/*
 * Deletes the stored head picture from the app's files directory when it exists. A missing file
 * counts as done; only a failed deletion is logged.
 */
package com.huawei.android.findmyphone.ui.logic;

import com.huawei.android.findmyphone.PhoneFinderApplication;

import java.io.File;

import common.HwLog;

/**
 * The signed-in user's head picture, kept in the app's files.
 */
public final class ShowUserPhoto {
    private static final String TAG = "ShowUserPhoto";
    private static final String HEAD_PIC_FILE = "head_pic.jpg";

    private ShowUserPhoto() {
    }

    public static void deleteHeadPicFile() {
        File file = new File(PhoneFinderApplication.getInstance().getFilesDir(), HEAD_PIC_FILE);
        if (file.exists() && !file.delete()) {
            HwLog.e(TAG, "head picture not deleted");
        }
    }
}
