/*
 * Turns each JSON object of a device-list array into a DeviceInfo, keeping array order. Each
 * device gets its capability names, a lost-mode flag and a UUID derived from its id. One malformed
 * entry aborts the whole parse with a JSONException.
 */
package com.huawei.android.findmyphone.findmyphone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads the devices of the cloud server's device list (here, for DeviceInfo's protected setters).
 */
public final class DeviceInfoParser {
    /** Capability of a device that supports lost mode. */
    public static final String LOST_PATTERN = "lostPattern";
    /** Capability of a device that reports its track. */
    public static final String TRACK_REPORT = "trackReport";

    private DeviceInfoParser() {
    }

    public static ArrayList<DeviceInfo> parse(JSONArray list) throws JSONException {
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            DeviceInfo device = new DeviceInfo();
            // deviceID is the only required field, because getString throws when it is missing;
            // the opt getters fall back to an empty string or 0.
            device.setDeviceID(json.getString("deviceID"));
            device.setDeviceAliasName(json.optString("deviceAliasName"));
            device.setDeviceType(json.optInt("deviceType"));
            device.setTerminalType(json.optString("terminalType"));
            device.setAppVersion(json.optString("appVersion"));
            device.setRomVersion(json.optString("romVersion"));
            JSONArray capability = json.optJSONArray("capability");
            // A device without a capability array gets an empty array, so the copy loop and the
            // lostPattern check below still run.
            String[] names = new String[null == capability ? 0 : capability.length()];
            for (int j = 0; j < names.length; j++) {
                names[j] = capability.getString(j);
            }
            device.setCapability(names);
            device.setIsSupportLostPattern(Arrays.asList(names).contains(LOST_PATTERN));
            // The UUID is name-based on the id's UTF-8 bytes, so the same deviceID yields the same
            // UUID in every parse.
            device.setUuid(UUID.nameUUIDFromBytes(device.getDeviceID().getBytes(StandardCharsets.UTF_8)));
            devices.add(device);
        }
        return devices;
    }
}
