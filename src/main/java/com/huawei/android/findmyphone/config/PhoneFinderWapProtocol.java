package com.huawei.android.findmyphone.config;

import android.net.Uri;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;

/**
 * The web addresses of the cloud service, derived from the cloud server's address setting.
 */
public final class PhoneFinderWapProtocol {
    private PhoneFinderWapProtocol() {
    }

    /** Scheme and host of the cloud server, without port or path. */
    public static String getWapUrlWithoutPort() {
        Uri uri = Uri.parse(PhoneFinderApplication.getInstance().getString(R.string.cloud_server_url));
        return uri.getScheme() + "://" + uri.getHost();
    }
}
