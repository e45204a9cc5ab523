/*
 * Singleton between the screens and ControlService. Requests go out as Messages carrying the
 * account's device id, type and token, and are queued until the bound service connects. Replies
 * and delayed queries run on the main looper. A followed query is sent again one second after each
 * waiting answer, up to ten sends, with the count kept in polls. Results become numeric codes in
 * each DeviceState (locate, lock, erase and ring states) before they are broadcast. release()
 * cancels pending queries and drops all of this state.
 */
package common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.account.HwAccountUtils;
import com.huawei.android.findmyphone.findmyphone.ControlService;
import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.findmyphone.LocateResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens' way to the cloud: binds ControlService through a Messenger, sends each request with the signed-in
 * account, follows each command with its query until the result is final (a query answering exeResult 1, waiting,
 * is asked again), keeps one DeviceState per device and the default device, and tells the screens by local
 * broadcasts.
 */
public final class DeviceListManager {
    private static final String TAG = "DeviceListManager";
    private static final String CLOUD_ACTION = "com.huawei.android.hicloud.intent.";
    private static final String APP_ACTION = "com.huawei.android.findmyphone.intent.";
    /**
     * Delay between a waiting answer and the next query, so a followed command is asked about
     * roughly once a second.
     */
    private static final long POLL_DELAY_MS = 1000L;
    /**
     * Cap on query sends for one followed command: the answer to the tenth is final even if it
     * still says waiting.
     */
    private static final int MAX_POLLS = 10;
    private static final DeviceListManager INSTANCE = new DeviceListManager();

    /**
     * Handler on the main looper, so replies and delayed polls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new ReplyCallback());
    /**
     * Set as replyTo on each request so that ControlService's answers come back to ReplyCallback.
     */
    private final Messenger replyMessenger = new Messenger(handler);
    private final Map<String, DeviceState> states = new HashMap<>();
    /**
     * Followed queries by pollKey, each mapped to how many times it has been scheduled; the
     * presence of a key is what marks an answer as part of a followed command.
     */
    private final Map<String, Integer> polls = new HashMap<>();
    /**
     * Requests made before the service connects; they are delivered in order on connection.
     */
    private final List<Message> waiting = new ArrayList<>();
    private final List<DeviceInfo> devices = new ArrayList<>();
    /**
     * Non-null only while connected. bound can stay true after a disconnect, so requests then
     * queue until the platform reconnects the binding.
     */
    private Messenger service;
    private boolean bound;
    private DeviceInfo defaultDevice;
    /**
     * One-shot: the next locate result clears it after choosing its broadcast.
     */
    private boolean locating;
    /**
     * One-shot: consumed by the next lock call, whether or not that call used it.
     */
    private boolean lockModify;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            for (Message msg : waiting) {
                deliver(msg);
            }
            waiting.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private DeviceListManager() {
    }

    public static DeviceListManager getInstance() {
        return INSTANCE;
    }

    /** Ends in a PHONEFINDER_READDEVICELIST_SUCCESS, _FAIL, _HTTPFAIL or _AUTHFAIL broadcast. */
    public void readDeviceList(Context context) {
        send(22, new Bundle());
    }

    /** Unbinds the service and forgets the devices. */
    public void release() {
        // Queued delayed polls are dropped before their keys are forgotten, so no query goes out
        // after release.
        handler.removeCallbacksAndMessages(null);
        if (bound) {
            PhoneFinderApplication.getInstance().unbindService(connection);
            bound = false;
        }
        service = null;
        waiting.clear();
        polls.clear();
        states.clear();
        devices.clear();
        defaultDevice = null;
        locating = false;
        lockModify = false;
    }

    /** The devices of the last list read, in the server's order. */
    public List<DeviceInfo> getDeviceList() {
        // Returns a copy, so callers can't change the manager's list and later reads don't alter
        // theirs.
        return new ArrayList<>(devices);
    }

    public DeviceInfo getDefaultDeviceInfo() {
        return defaultDevice;
    }

    public void setDefaultDeviceInfo(DeviceInfo device) {
        defaultDevice = device;
    }

    public DeviceState getDeviceState(String deviceId) {
        return states.get(deviceId);
    }

    /** Asks the server again for the device's lost mode and for an erase or ring still under way. */
    public void refreshDeviceState(String deviceId) {
        DeviceState state = states.get(deviceId);
        // Devices missing from the last list read have no state and are not refreshed.
        if (null == state) {
            return;
        }
        // The lock query is always sent. These queries are unfollowed, so their answers are final
        // at once and broadcast only when they change a state.
        send(28, target(deviceId, null));
        // An erase or ring state of 1 means still under way, so only those are asked about again.
        if (1 == state.getClearState()) {
            send(33, target(deviceId, null));
        }
        if (1 == state.getWhistleState()) {
            send(35, target(deviceId, null));
        }
    }

    /** Stops following earlier locates. */
    public void resetLocateState() {
        // Dropping the key makes the next locate answer for the default device final even if it
        // says waiting, so no further query is scheduled from it; a query already posted is still
        // sent.
        polls.remove(pollKey(26, null == defaultDevice ? null : defaultDevice.getDeviceID()));
    }

    /** While set, the end of a locate is told by ACTION_PHONEFINDER_LOCATE_DEVICE_REFRESH. */
    public void setLocating(boolean locating) {
        this.locating = locating;
    }

    /** Locates the device and reads its contact number. */
    public void locateDevice(Context context, String deviceId, String reportInfo) {
        DeviceState state = states.get(deviceId);
        if (null != state) {
            // State 0 marks the locate as started; the result later sets it to 1, 2 or 3.
            state.setLocateState(0);
        }
        send(23, target(deviceId, reportInfo));
        // Query 38 goes with every locate unfollowed, so its single answer is broadcast as it is.
        send(38, target(deviceId, reportInfo));
    }

    public void queryTrajectory(Context context, String deviceId) {
        send(40, target(deviceId, null));
    }

    /** The next lost-mode request changes a device already in lost mode. */
    public void prepareLockModify() {
        lockModify = true;
    }

    public void submitLockMessage(Context context, String deviceId, String password, String message, String email,
            String phoneNum, boolean hasContact, boolean modifyLockMessage, String reportInfo) {
        Bundle data = target(deviceId, reportInfo);
        data.putString("lockpwd", password);
        putContact(data, message, email, phoneNum, hasContact);
        data.putBoolean("isModifyLockMess", modifyLockMessage);
        lock(deviceId, 27, data);
    }

    /** Locks the device's screen with a password. */
    public void activate(Context context, String deviceId, String password, String reportInfo) {
        Bundle data = target(deviceId, reportInfo);
        data.putString("password", password);
        lock(deviceId, 29, data);
    }

    /** Ends lost mode (an empty message). */
    public void stopLockMode(Context context, String deviceId, String message, String reportInfo) {
        Bundle data = target(deviceId, reportInfo);
        data.putString("message", message);
        command(36, data, 2);
    }

    public void submitEraseMessage(Context context, String deviceId, String message, String email, String phoneNum,
            boolean hasContact, String reportInfo) {
        Bundle data = target(deviceId, reportInfo);
        putContact(data, message, email, phoneNum, hasContact);
        send(32, data);
    }

    public void submitPhoneNumber(Context context, String deviceId, String phoneNum, boolean notifyChange,
            String reportInfo) {
        Bundle data = target(deviceId, reportInfo);
        data.putString("phoneNum", phoneNum);
        data.putBoolean("isNotifyChange", notifyChange);
        send(37, data);
    }

    /** Rings the device. */
    public void whistleDevice(Context context, String deviceId) {
        command(34, target(deviceId, null), 3);
    }

    private void lock(String deviceId, int what, Bundle data) {
        DeviceState state = states.get(deviceId);
        // Lock state 1 marks a lock requested; a change to a device already in lost mode keeps its
        // current state.
        if (null != state && !lockModify) {
            state.setLockState(1);
        }
        // Cleared on every lock call, so prepareLockModify affects only the next one.
        lockModify = false;
        command(what, data, 1);
    }

    private void command(int what, Bundle data, int operation) {
        // Records the operation type before sending: 1 for the lock commands, 2 for ending lost
        // mode, 3 for ringing.
        PendingOperation.setOperationType(operation);
        send(what, data);
    }

    private static void putContact(Bundle data, String message, String email, String phoneNum, boolean hasContact) {
        data.putString("info", message);
        data.putString("email", email);
        data.putString("phoneNum", phoneNum);
        data.putBoolean("isNotifyChange", hasContact);
    }

    private Bundle target(String deviceId, String traceId) {
        Bundle data = new Bundle();
        data.putString("deviceId", deviceId);
        DeviceState state = states.get(deviceId);
        // The target's type comes from its list entry; a device without a state sends 0.
        data.putInt("destDeviceType", null == state ? 0 : state.device.getDeviceType());
        // The callers' reportInfo travels under "traceid".
        data.putString("traceid", traceId);
        return data;
    }

    private void send(int what, Bundle data) {
        // Added at send time, so queued and polled requests carry the account values current when
        // they were sent.
        data.putString("deviceID", HwAccountUtils.getDeviceID());
        data.putString("deviceType", HwAccountUtils.getDeviceIDType());
        data.putString("serviceToken", HwAccountUtils.getServiceToken());
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyMessenger;
        if (null != service) {
            deliver(msg);
            return;
        }
        waiting.add(msg);
        // bound holds the result of bindService, so a failed bind is tried again on the next send
        // while requests keep queueing.
        if (!bound) {
            Context context = PhoneFinderApplication.getInstance();
            bound = context.bindService(new Intent(context, ControlService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private void deliver(Message msg) {
        try {
            service.send(msg);
        } catch (RemoteException e) {
            HwLog.e(TAG, "send " + msg.what + ": " + e.getMessage());
        }
    }

    private void poll(final int queryWhat, String deviceId, int sequence) {
        // The key is stored now, before the delay, so the answer is recognised as followed; the
        // sequence also travels in the request.
        polls.put(pollKey(queryWhat, deviceId), sequence);
        final Bundle data = target(deviceId, null);
        data.putInt("sequence", sequence);
        // Posted on the manager's handler, which is why release can cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(queryWhat, data);
            }
        }, POLL_DELAY_MS);
    }

    /** The key of a followed query in polls. */
    private static String pollKey(int queryWhat, String deviceId) {
        return queryWhat + ":" + deviceId;
    }

    /** Whether a query's answer is final; a waiting answer to a followed command is asked again. */
    private boolean isFinal(int queryWhat, String deviceId, int exeResult) {
        // The key is removed in every case and put back only by poll. For example, tries 3 with
        // exeResult 1 schedules try 4, while tries 10, or any other exeResult, ends the follow and
        // returns true.
        Integer tries = polls.remove(pollKey(queryWhat, deviceId));
        if (null != tries && 1 == exeResult && tries < MAX_POLLS) {
            poll(queryWhat, deviceId, tries + 1);
            return false;
        }
        return true;
    }

    private void broadcast(String action, String deviceId, String name, Serializable value) {
        Intent intent = new Intent(action);
        if (null != deviceId) {
            intent.putExtra("deviceId", deviceId);
        }
        if (null != name) {
            intent.putExtra(name, value);
        }
        LocalBroadcastManager.getInstance(PhoneFinderApplication.getInstance()).sendBroadcast(intent);
    }

    /** Lists travel in-process as element 0 of the extra, as the screens read them. */
    private static ArrayList<Object> wrap(Object list) {
        ArrayList<Object> wrapper = new ArrayList<>();
        // For example, a list of three devices travels as a one-element list whose element 0 is
        // that list.
        wrapper.add(list);
        return wrapper;
    }

    private void onDeviceList(int resultCode, Bundle data) {
        if (0 != resultCode) {
            // -1 is CloudTask's no-answer code, so it is reported separately as an HTTP failure.
            broadcast(CLOUD_ACTION + (-1 == resultCode ? "PHONEFINDER_READDEVICELIST_HTTPFAIL"
                    : "PHONEFINDER_READDEVICELIST_FAIL"), null, null, null);
            return;
        }
        @SuppressWarnings("unchecked")
        ArrayList<DeviceInfo> devices = (ArrayList<DeviceInfo>) data.getSerializable("devicelist");
        this.devices.clear();
        this.devices.addAll(devices);
        for (DeviceInfo device : devices) {
            // Existing states are kept, so a re-read doesn't lose a device's lock, erase, ring or
            // location state.
            if (!states.containsKey(device.getDeviceID())) {
                states.put(device.getDeviceID(), new DeviceState(device));
            }
        }
        broadcast(CLOUD_ACTION + "PHONEFINDER_READDEVICELIST_SUCCESS", null, "devicelist", wrap(devices));
    }

    private void onLocated(String deviceId, DeviceState state, int exeResult, Bundle data) {
        state.setOnlineState(data.getInt("onlineState", state.getOnlineState()));
        state.setLockScreen(data.getInt("isLockScreen", state.isLockScreen()));
        LocateResult location = (LocateResult) data.getSerializable("locateResult");
        if (null != location) {
            state.setLocation(location);
        }
        // exeResult 0 gives locate state 1, and 1 (still waiting after the last query) gives 2.
        // Anything else gives 3, including -1 for a refused command.
        state.setLocateState(0 == exeResult ? 1 : 1 == exeResult ? 2 : 3);
        broadcast(CLOUD_ACTION + "PHONEFINDER_DEVICE_STATUS_REFRESH", deviceId, "responseCode", exeResult);
        // After a user-started locate the screens get LOCATE_DEVICE_REFRESH once; any other result
        // gets the broadcast that keeps the marker centered.
        if (locating) {
            locating = false;
            broadcast(APP_ACTION + "ACTION_PHONEFINDER_LOCATE_DEVICE_REFRESH", deviceId, null, null);
        } else {
            broadcast(APP_ACTION + "ACTION_PHONEFINDER_DEVICE_STATUS_REFRESH_BUT_STILL_CENTER_MARKER", null, null,
                    null);
        }
    }

    private void onLockResult(DeviceState state, boolean followed, int exeResult) {
        // 0 gives lock state 0 and 1 gives 7; any other result gives 2 for a followed command and
        // 3 for a plain refresh. For example, a followed lock answering 5 ends in state 2 and a
        // LOCKSCREEN_FAIL broadcast.
        int lockState = 0 == exeResult ? 0 : 1 == exeResult ? 7 : followed ? 2 : 3;
        state.setLockState(lockState);
        if (followed) {
            // Only followed commands report to the lock screen, and states 0 and 7 both count as
            // success.
            broadcast(CLOUD_ACTION + (2 == lockState ? "PHONEFINDER_LOCKSCREEN_FAIL"
                    : "PHONEFINDER_LOCKSCREEN_SUCCESS"), null, null, null);
        }
    }

    private void onPhoneNumber(Bundle data, int exeResult) {
        Intent intent = new Intent(APP_ACTION + "ACTION_PHONEFINDER_MODIFYPHONENUM_STATE");
        // Any exeResult other than 0, including still waiting after the last query, is reported as
        // a failed query.
        intent.putExtra("isQueryModifyPhoneFail", 0 != exeResult);
        // the screens decrypt the number
        intent.putExtra("phoneNum",
                CipherUtils.encrypt(PhoneFinderApplication.getInstance(), data.getString("phoneNum")));
        intent.putExtra("isNotifyChange", data.getBoolean("isNotifyChange"));
        LocalBroadcastManager.getInstance(PhoneFinderApplication.getInstance()).sendBroadcast(intent);
    }

    private void onPhoneNumberSent(String deviceId, boolean accepted) {
        Intent intent = new Intent(APP_ACTION + "ACTION_PHONEFINDER_MODIFYPHONENUM_REFRESH");
        intent.putExtra("isModifyingPhoneNum", accepted);
        intent.putExtra("isModifyPhoneFail", !accepted);
        LocalBroadcastManager.getInstance(PhoneFinderApplication.getInstance()).sendBroadcast(intent);
        // Only an accepted change is followed, by querying the number with 38.
        if (accepted) {
            poll(38, deviceId, 1);
        }
    }

    /** Turns ControlService's replies into device states and broadcasts. */
    private class ReplyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            // The defaults assume failure: resultCode 1 when missing, and exeResult -1, as
            // CloudTask puts exeResult only for resultCode 0.
            int resultCode = data.getInt("resultCode", 1);
            int exeResult = data.getInt("exeResult", -1);
            String deviceId = data.getString("deviceId");
            // Looked up once for the device cases; the list, trajectory and phone number replies
            // don't use it.
            DeviceState state = states.get(deviceId);
            switch (msg.what) {
                case 3030:
                    onDeviceList(resultCode, data);
                    return true;
                case 3086:
                    broadcast(CLOUD_ACTION + "PHONEFINDER_READDEVICELIST_AUTHFAIL", null, null, null);
                    return true;
                case 40:
                    broadcast(CLOUD_ACTION + "ACTION_FINDMYPHONE_ACHIEVE_TRAJECTORY_SUCCESS", null, "tracks",
                            wrap(data.getSerializable("tracks")));
                    return true;
                case 3035:
                    onPhoneNumberSent(deviceId, 0 == resultCode);
                    return true;
                case 3036:
                    if (isFinal(38, deviceId, exeResult)) {
                        onPhoneNumber(data, exeResult);
                    }
                    return true;
                default:
                    // Replies for a device without a state are dropped.
                    if (null != state) {
                        onDeviceReply(msg.what, deviceId, state, 0 == resultCode, exeResult, data);
                    }
                    return true;
            }
        }

        private void onDeviceReply(int what, String deviceId, DeviceState state, boolean accepted, int exeResult,
                Bundle data) {
            switch (what) {
                case 3031:
                    // A refused locate is final at once, while an accepted one is followed by
                    // query 26.
                    if (!accepted) {
                        onLocated(deviceId, state, exeResult, data);
                        return;
                    }
                    poll(26, deviceId, 1);
                    return;
                case 3032:
                    if (isFinal(26, deviceId, exeResult)) {
                        onLocated(deviceId, state, exeResult, data);
                    }
                    return;
                case 3040:
                case 3047:
                    followUp(28, deviceId, state, accepted, exeResult);
                    return;
                case 3043:
                    // Read before isFinal, which removes the key.
                    boolean followed = polls.containsKey(pollKey(28, deviceId));
                    if (!isFinal(28, deviceId, exeResult)) {
                        return;
                    }
                    // The state before the update, to tell whether an unfollowed answer changed
                    // anything.
                    int lockState = state.getLockState();
                    onLockResult(state, followed, exeResult);
                    if (!followed && lockState == state.getLockState()) {
                        return; // a screen's refresh that found nothing new: no refresh again
                    }
                    break;
                case 3057:
                    // 4 while ending lost mode is under way, 6 when the server refused it.
                    state.setLockState(accepted ? 4 : 6);
                    if (accepted) {
                        broadcast(APP_ACTION + "ACTION_PHONEFINDER_STOPLOSSMODE_REFRESH", null, null, null);
                        poll(31, deviceId, 1);
                    }
                    break;
                case 3053:
                    if (!isFinal(31, deviceId, exeResult)) {
                        return;
                    }
                    // Final unlock answer: 0 gives 5, still waiting gives 4, anything else gives
                    // 6.
                    state.setLockState(0 == exeResult ? 5 : 1 == exeResult ? 4 : 6);
                    broadcast(APP_ACTION + "ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH", deviceId, null, null);
                    break;
                case 3060:
                case 3071:
                    followUp(3060 == what ? 33 : 35, deviceId, state, accepted, exeResult);
                    return;
                case 3063:
                case 3072:
                    int query = 3063 == what ? 33 : 35;
                    // As with the lock query, this is read before isFinal removes the key.
                    boolean polled = polls.containsKey(pollKey(query, deviceId));
                    if (!isFinal(query, deviceId, exeResult)) {
                        return;
                    }
                    // Erase and ring share the same codes: 0 gives 2, 1 gives 1, and anything else
                    // gives 3.
                    int result = 0 == exeResult ? 2 : 1 == exeResult ? 1 : 3;
                    // An unfollowed answer equal to the current state is dropped without a
                    // broadcast.
                    if (!polled && result == (3063 == what ? state.getClearState() : state.getWhistleState())) {
                        return;
                    }
                    if (3063 == what) {
                        state.setClearState(result);
                    } else {
                        state.setWhistleState(result);
                    }
                    break;
                default:
                    HwLog.i(TAG, "unhandled reply " + what);
                    return;
            }
            // Reached by the cases that break: the lock, stop-lost-mode, unlock, erase and ring
            // results.
            broadcast(CLOUD_ACTION + "PHONEFINDER_DEVICE_STATUS_REFRESH", deviceId, null, null);
        }

        /** A command accepted is followed by its query; a refused one is a failure of its operation. */
        private void followUp(int queryWhat, String deviceId, DeviceState state, boolean accepted, int exeResult) {
            if (accepted) {
                // An accepted erase or ring is marked 1 at once, so refreshDeviceState keeps
                // asking about it; a lock command keeps the state that lock() set.
                if (33 == queryWhat) {
                    state.setClearState(1);
                } else if (35 == queryWhat) {
                    state.setWhistleState(1);
                }
                poll(queryWhat, deviceId, 1);
                return;
            }
            // A refused lock goes through onLockResult as followed, so the lock screen gets its
            // broadcast; a refused erase or ring gets state 3.
            if (28 == queryWhat) {
                onLockResult(state, true, exeResult);
            } else if (33 == queryWhat) {
                state.setClearState(3);
            } else {
                state.setWhistleState(3);
            }
            broadcast(CLOUD_ACTION + "PHONEFINDER_DEVICE_STATUS_REFRESH", deviceId, null, null);
        }
    }
}
