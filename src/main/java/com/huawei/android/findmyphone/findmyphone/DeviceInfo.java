/*
 * Holds one device's details as a Serializable value that other code reads through getters. ID,
 * type, terminal type, capability and both versions have protected setters, so only this package
 * or a subclass can set them. Alias, UUID and the lost-pattern flag have public setters.
 * serialVersionUID stays fixed at 1 whatever fields change.
 */
package com.huawei.android.findmyphone.findmyphone;

import java.io.Serializable;
import java.util.UUID;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1;
    private String appVersion = null;
    private String[] capability;
    private String deviceAliasName;
    private String deviceID;
    private int deviceType;
    /**
     * Boxed and starting false, so a call to setIsSupportLostPattern with null makes the getter
     * return null.
     */
    private Boolean isSupportLostPattern = false;
    private String romVersion = null;
    private String terminalType;
    private UUID uuid;

    public String getDeviceAliasName() {
        return this.deviceAliasName;
    }

    public void setDeviceAliasName(String deviceAliasName) {
        this.deviceAliasName = deviceAliasName;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    protected void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    protected void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Returns "" in place of null.
     */
    public String getTerminalType() {
        if (this.terminalType == null) {
            return "";
        }
        return this.terminalType;
    }

    protected void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Never returns null: an unset array gives a new empty array, and a set one is cloned, so
     * changes made by the caller do not reach the stored array.
     */
    public String[] getCapability() {
        if (this.capability == null) {
            return new String[0];
        }
        return this.capability.clone();
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to it show up in what
     * getCapability copies.
     */
    protected void setCapability(String[] capability) {
        this.capability = capability;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Boolean getIsSupportLostPattern() {
        return this.isSupportLostPattern;
    }

    public void setIsSupportLostPattern(Boolean isSupportLostPattern) {
        this.isSupportLostPattern = isSupportLostPattern;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    protected void setAppVersion(String version) {
        this.appVersion = version;
    }

    public String getRomVersion() {
        return this.romVersion;
    }

    protected void setRomVersion(String version) {
        this.romVersion = version;
    }
}
