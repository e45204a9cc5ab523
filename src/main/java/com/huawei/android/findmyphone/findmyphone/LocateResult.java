/*
 * Holds one located position for a device: two latitude/longitude pairs (one marked WGS, one not),
 * an accuracy, a creation time, and day and time text for display. The six-argument constructor
 * fills the coordinates, accuracy and time, and everything else is set through setters. Several
 * setters are protected, so only this package or subclasses can change those fields. toString
 * emits a JSON-style object with the WGS pair and the two detail strings.
 */
package com.huawei.android.findmyphone.findmyphone;

import java.io.Serializable;

/**
 * LOCATE RESULT.
 * <p>
 *
 */
public class LocateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only through the protected setter; nothing here interprets its value.
     */
    private int type;

    /**
     * Paired with latitude as the non-WGS position; the WGS pair below is stored separately and
     * the two are not converted between each other here.
     */
    private double longitude; // 经度

    private double latitude;

    private double longitude_WGS; // 经度

    private double latitude_WGS;

    /**
     * Copied as given; no range is checked.
     */
    private double accuracy;

    private String simSn;

    /**
     * Stored as an int flag rather than a boolean; it defaults to 0 when never set.
     */
    private int isLockScreen;

    private long createTime;

    /**
     * The two detail strings are not set by either constructor, so they stay null until
     * setTimeDetail or setDayDetail is called.
     */
    private String timeDetail;

    private String dayDetail;

    public String getTimeDetail() {
        return timeDetail;
    }

    public void setTimeDetail(String timeDetail) {
        this.timeDetail = timeDetail;
    }

    public String getDayDetail() {
        return dayDetail;
    }

    public void setDayDetail(String dayDetail) {
        this.dayDetail = dayDetail;
    }

    /**
     * LocateResult.
     * <p>
     *
     * @param accuracy
     *            accuracy
     * @param createTime
     *            createTime
     * @param latitude
     *            latitude
     * @param longitude
     *            longitude
     * @param latitudeWGS
     *            latitude_WGS
     * @param longitudeWGS
     *            longitude_WGS
     */
    public LocateResult(double accuracy, long createTime, double latitude,
            double longitude, double latitudeWGS, double longitudeWGS) {
        // type, simSn, isLockScreen and the two detail strings keep their defaults (0 or null)
        // after this constructor.
        this.accuracy = accuracy;
        this.createTime = createTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.latitude_WGS = latitudeWGS;
        this.longitude_WGS = longitudeWGS;
    }

    public LocateResult() {
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    public double getLongitude() {
        return this.longitude;
    }

    protected void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    protected void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getSimSn() {
        return this.simSn;
    }

    protected void setSimSn(String simSn) {
        this.simSn = simSn;
    }

    public int getIsLockScreen() {
        return this.isLockScreen;
    }

    protected void setIsLockScreen(int isLockScreen) {
        this.isLockScreen = isLockScreen;
    }

    public double getLongitude_WGS() {
        return longitude_WGS;
    }

    public double getLatitude_WGS() {
        return latitude_WGS;
    }

    public void setLongitude_WGS(double longitude_WGS) {
        this.longitude_WGS = longitude_WGS;
    }

    public void setLatitude_WGS(double latitude_WGS) {
        this.latitude_WGS = latitude_WGS;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    protected void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Only the WGS coordinates and the two detail strings appear; the rest is left out. The
        // strings go in as-is between quotes, so a null detail prints as "null" in quotes, for
        // example {"longitude_WGS":1.5,"latitude_WGS":2.5,"dayDetail":"null","timeDetail":"null"}.
        return "{\"longitude_WGS\":" + this.longitude_WGS + ",\"latitude_WGS\":"
                + this.latitude_WGS + ",\"dayDetail\":\"" + this.dayDetail
                + "\",\"timeDetail\":\"" + this.timeDetail + "\"}";
    }

}
