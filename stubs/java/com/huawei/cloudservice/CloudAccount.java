// Stand-in for the account SDK's signed-in account: the values of stubs/data/account.properties.
package com.huawei.cloudservice;

import java.util.Properties;

/**
 * Reads each account field from the given Properties. Absent keys give null, except siteId, which
 * defaults to 0.
 */
public class CloudAccount {
    private final Properties values;

    CloudAccount(Properties values) {
        this.values = values;
    }

    public String getServiceToken() {
        return values.getProperty("serviceToken");
    }

    public String getLoginUserName() {
        return values.getProperty("loginUserName");
    }

    public String getAccountName() {
        return values.getProperty("accountName");
    }

    public String getDeviceId() {
        return values.getProperty("deviceId");
    }

    public String getDeviceType() {
        return values.getProperty("deviceType");
    }

    public String getUserId() {
        return values.getProperty("userId");
    }

    public String getAccountType() {
        return values.getProperty("accountType");
    }

    public int getSiteId() {
        return Integer.parseInt(values.getProperty("siteId", "0"));
    }

    public String getCountryCode() {
        return values.getProperty("countryCode");
    }
}
