/*
 * Holds what is known of one device: its info record, the state codes listed in the class comment,
 * the last location and a trajectory. The codes start at online, finished locating, idle lock, no
 * clear and idle whistle. The location getters read a placeholder result until setLocation stores
 * a real fix and sets the located flag. The two capability checks read the device info and not the
 * state codes.
 */
package common;

import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.findmyphone.DeviceInfoParser;
import com.huawei.android.findmyphone.findmyphone.LocateResult;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What is known of one device. Online: 0 online, 1 offline. Locate: 0 locating, 1 located, 2 finished, 3 failed.
 * Lock: 0 locked (lost mode), 1 locking, 2 lock failed, 3 idle, 4 unlocking, 5 unlocked, 6 unlock failed,
 * 7 lock pending. Clear: 0 none, 1 clearing, 2 cleared, 3 failed. Whistle: 0 idle, 1 waiting, 2 ringing, 3 failed.
 */
public class DeviceState {
    /**
     * Final and set only by the constructor; both capability checks read it.
     */
    final DeviceInfo device;
    private int onlineState = 0;
    /**
     * Starts at 2 (finished), so no locate counts as running until one is set.
     */
    private int locateState = 2;
    /**
     * Starts at 3 (idle).
     */
    private int lockState = 3;
    private int clearState = 0;
    private int whistleState = 0;
    private int lockScreen = 0;
    /**
     * Starts as an empty result, so the coordinate getters can be called before any fix;
     * hasLocation says whether the values are real.
     */
    private LocateResult location = new LocateResult();
    /**
     * Set true by setLocation and never set back to false in this class.
     */
    private boolean located = false;
    /**
     * Null until setTrajectory is called; getTrajectory returns whatever was last set, null
     * included.
     */
    private ArrayList<LocateResult> trajectory;

    /**
     * Package-private, so only code in package common creates states.
     */
    DeviceState(DeviceInfo device) {
        this.device = device;
    }

    public int getOnlineState() {
        return onlineState;
    }

    void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public int getLocateState() {
        return locateState;
    }

    public void setLocateState(int locateState) {
        this.locateState = locateState;
    }

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public int getClearState() {
        return clearState;
    }

    void setClearState(int clearState) {
        this.clearState = clearState;
    }

    public int getWhistleState() {
        return whistleState;
    }

    void setWhistleState(int whistleState) {
        this.whistleState = whistleState;
    }

    /** 1 when the device has a screen lock of its own. */
    public int isLockScreen() {
        return lockScreen;
    }

    void setLockScreen(int lockScreen) {
        this.lockScreen = lockScreen;
    }

    void setLocation(LocateResult location) {
        this.location = location;
        this.located = true;
    }

    public boolean hasLocation() {
        return located;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitudeWgs() {
        return location.getLatitude_WGS();
    }

    public double getLongitudeWgs() {
        return location.getLongitude_WGS();
    }

    public double getAccuracy() {
        return location.getAccuracy();
    }

    public Long getLocateTime() {
        // Boxes the fix's create time; before setLocation this is the placeholder result's time.
        return Long.valueOf(location.getCreateTime());
    }

    public ArrayList<LocateResult> getTrajectory() {
        return trajectory;
    }

    public void setTrajectory(ArrayList<LocateResult> trajectory) {
        this.trajectory = trajectory;
    }

    public boolean isSupportLostPattern() {
        // Comparing against Boolean.TRUE makes a missing (null) flag count as unsupported, the
        // same as false.
        return Boolean.TRUE.equals(device.getIsSupportLostPattern());
    }

    public boolean isSupportTrackReport() {
        // True only when the capability array holds an element equal to TRACK_REPORT.
        return Arrays.asList(device.getCapability()).contains(DeviceInfoParser.TRACK_REPORT);
    }
}
