/*
 * Runs a bound service that takes requests from a client over a Messenger, turns each one into a
 * network task and sends the task's result back to that client. IncomingHandler copies the request
 * bundle into the service's fields and checks that the device id, device type and service token
 * are non-empty. It then passes msg.what through dispatchRequest and dispatchHttpResult to a
 * handle method. Each handle method records the sender's replyTo and calls an execute method,
 * which builds a ResponseCallback and a task from the stored fields, links the two and starts the
 * task. When the task reports back, ResponseCallback screens the response for a 401 result code
 * and passes anything else to the task's handleResponse along with the caller's Messenger. The
 * static helpers read values out of JSON response bodies and fill in the common request
 * parameters.
 */
package com.huawei.android.findmyphone.findmyphone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import common.AchieveTrajectoryTask;
import common.ClearDataTask;
import common.EditLossModeTask;
import common.HwLog;
import common.LocateDeviceTask;
import common.LockScreenTask;
import common.ModifyPhoneNumTask;
import common.QueryClearDataTask;
import common.QueryLocateResultTask;
import common.QueryModifyPhoneNumTask;
import common.QueryOpenLossModeTask;
import common.QueryStopLossModeTask;
import common.QueryWhistleTask;
import common.ReadDeviceListTask;
import common.RegionUtils;
import common.ResponseHandler;
import common.StartLossModeTask;
import common.WhistleDeviceTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request fields below hold the values of the most recent message. Each execute method passes
 * them to the task constructor when it builds the task, so values from a later message do not
 * reach a task that has already been created.
 */
public class ControlService extends Service {
    /**
     * Set in onCreate; every execute method does nothing while it is null.
     */
    private Context appContext;
    private int destDeviceType;
    private String serviceToken;
    private String deviceType;
    private String deviceId;
    private String accessToken;
    private String countryCode;
    private String whistleDeviceId;
    private String locateDeviceId;
    private String traceId;
    private String phoneNum;
    private boolean notifyChange;
    private String info;
    private String messageText;
    private String email;
    private boolean modifyLockMessage;
    private String lockPassword;
    private int sequence;
    /**
     * Overwritten with msg.replyTo by every handle method before its task is built.
     * sendMessageToUI uses the latest value, while ResponseCallback keeps the value that was
     * current when it was created.
     */
    private Messenger replyMessenger;

    /**
     * Runs on the looper it is given. With the main looper, requests are handled one after
     * another, so two messages never write the shared fields at the same time.
     */
    class IncomingHandler extends Handler {
        public IncomingHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                HwLog.e("ControlService", "Bundle get null data");
                return;
            }
            // Every field is overwritten from the bundle on each message. A key that a request
            // leaves out becomes null, false or 0 rather than keeping an earlier value.
            deviceId = bundle.getString("deviceID");
            deviceType = bundle.getString("deviceType");
            serviceToken = bundle.getString("serviceToken");
            accessToken = bundle.getString("accessToken");
            countryCode = bundle.getString("countryCode");
            // whistleDeviceId and locateDeviceId both read the "deviceId" key, so they hold the
            // same value, while deviceId reads the differently cased "deviceID" key.
            whistleDeviceId = bundle.getString("deviceId");
            traceId = bundle.getString("traceid");
            locateDeviceId = bundle.getString("deviceId");
            destDeviceType = bundle.getInt("destDeviceType");
            phoneNum = bundle.getString("phoneNum");
            notifyChange = bundle.getBoolean("isNotifyChange");
            sequence = bundle.getInt("sequence");
            // Message 29, which goes to handleLockScreen, takes its password from "password";
            // every other code reads "lockpwd".
            if (msg.what == 29) {
                lockPassword = bundle.getString("password");
            } else {
                lockPassword = bundle.getString("lockpwd");
            }
            info = bundle.getString("info");
            email = bundle.getString("email");
            modifyLockMessage = bundle.getBoolean("isModifyLockMess");
            // Defaults to "" rather than null, so executeEditLossMode can call isEmpty on it.
            messageText = bundle.getString("message", "");
            // Each check returns true for a null or empty value, so the request goes on only when
            // deviceID, deviceType and serviceToken are all non-empty. Otherwise it is dropped
            // after the log, and no reply is sent.
            if (!checkDeviceId(deviceId, null) && !checkDeviceType(deviceType, null)
                    && !checkServiceToken(serviceToken, null)) {
                // Every code except 22 also needs a non-empty "deviceId". For example, a request
                // with what 23 and deviceId "" returns here without building a task.
                if (msg.what != 22 && checkLocateDeviceId(whistleDeviceId, null)) {
                    return;
                }
                // This only starts the task; its result arrives later through that task's
                // ResponseCallback.
                dispatchRequest(msg);
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Returned by onBind to every client, so all clients share this one handler and the one set of
     * request fields.
     */
    final Messenger messenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));

    /**
     * Bridges an HTTP task's completion message back to the task's own response handling.
     * requestId is used only for logging. The reply goes to the caller of the request that made it.
     */
    public class ResponseCallback implements Handler.Callback {
        /**
         * Filled in through setResponseHandler after construction; until then handleMessage
         * refuses every message and returns false.
         */
        private ResponseHandler responseHandler;
        private int requestId;
        /**
         * Read from replyMessenger once, at construction, and never again. The execute methods
         * create the callback only after the handle method has stored msg.replyTo.
         */
        private final Messenger replyTo = ControlService.this.replyMessenger;

        public ResponseCallback(int requestId) {
            this.requestId = requestId;
        }

        public void setResponseHandler(ResponseHandler responseHandler) {
            this.responseHandler = responseHandler;
        }

        /**
         * Returns false both when the token check fails and when no handler is set, and returns
         * true only after handleResponse has run.
         */
        public boolean handleMessage(Message msg) {
            HwLog.i("ControlService", "Handle http callback message, id=" + this.requestId);
            if (!isTokenValid(msg)) {
                HwLog.e("ControlService", "auth token failed");
                return false;
            } else if (null == this.responseHandler) {
                HwLog.i("ControlService", "Handle http callback message, no reponse hander.");
                return false;
            } else {
                this.responseHandler.handleResponse(msg, ControlService.this.appContext, this.replyTo);
                return true;
            }
        }

        /**
         * Treats a response as valid unless its "response_info" JSON carries resultCode 401. A
         * null message, no data, an empty string, no resultCode key (so the code stays 1) or
         * unparsable JSON all give true. For example, {"resultCode":401} gives false after the UI
         * is notified, and {"resultCode":0} gives true.
         */
        private boolean isTokenValid(Message msg) {
            if (msg == null || msg.getData() == null) {
                return true;
            }
            String responseInfo = msg.getData().getString("response_info");
            if (TextUtils.isEmpty(responseInfo)) {
                return true;
            }
            int resultCode = 1;
            try {
                JSONObject json = new JSONObject(responseInfo);
                if (json.has("resultCode")) {
                    resultCode = json.getInt("resultCode");
                } else if (HwLog.isLoggable("", Log.DEBUG)) {
                    HwLog.d("ControlService", "interruptToLoginHandle->json has no resultCode");
                }
                if (401 == resultCode) {
                    // Sent through the service's current replyMessenger, which belongs to the
                    // latest caller, not through this callback's replyTo.
                    ControlService.this.sendMessageToUI(3086);
                    return false;
                }
            } catch (JSONException e) {
                HwLog.e("ControlService", "getResultCode JSONException");
            }
            return true;
        }
    }

    public void onCreate() {
        super.onCreate();
        this.appContext = getApplicationContext();
    }

    /**
     * Start intents are not acted on: all three paths return START_NOT_STICKY, so the system does
     * not restart the service with a null intent after killing it. Requests arrive only through
     * the bound Messenger.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == intent) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (null == action) {
            if (HwLog.isLoggable("", Log.ERROR)) {
                HwLog.e("ControlService", "onStartCommand->action is null");
            }
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    /**
     * Each handle method first stores msg.replyTo so later results go to this caller. A task's
     * callback keeps the caller of its own request, so a newer request does not take its reply.
     */
    private void handleReadDeviceList(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_READ_DEVICELIST");
        this.replyMessenger = msg.replyTo;
        executeReadDeviceList(msg, 3030);
    }

    private void handleLocateDevice(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_LOCATE_DEVICE");
        this.replyMessenger = msg.replyTo;
        executeLocateDevice(msg, 3031);
    }

    private void handleQueryModifyPhoneNum(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_QUERYMODIFY_PHONENUM");
        this.replyMessenger = msg.replyTo;
        executeQueryModifyPhoneNum(msg, 3036);
    }

    private void handleModifyPhoneNum(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_MPDIFY_PHONE_NUM");
        this.replyMessenger = msg.replyTo;
        executeModifyPhoneNum(msg, 3035);
    }

    private void handleAchieveTrajectory(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_ACHIEVE_TRAJECTORY");
        this.replyMessenger = msg.replyTo;
        // The reply code here is 40, the same value as the incoming request code, while the other
        // requests reply with codes from 3030 to 3072.
        executeAchieveTrajectory(msg, 40);
    }

    private void handleQueryLocationResult(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_QUERYLOCATIONRESULT");
        this.replyMessenger = msg.replyTo;
        // This is the only request whose execute method takes no Message; it reads the stored
        // sequence field instead.
        executeQueryLocateResult(3032);
    }

    private void handleStartLossMode(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_STARTLOSSMODE");
        this.replyMessenger = msg.replyTo;
        executeLossMode(msg, 3040);
    }

    private void handleQueryOpenLossMode(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_QUERYOPENLOSSMODE");
        this.replyMessenger = msg.replyTo;
        executeQueryOpenLossMode(msg, 3043);
    }

    private void handleLockScreen(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_LOCKSCREEN");
        this.replyMessenger = msg.replyTo;
        executeLockScreen(msg, 3047);
    }

    private void handleClearLockScreen(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_CLEAR_LOCKSCREEN");
        this.replyMessenger = msg.replyTo;
        // Shares executeEditLossMode with handleEditLossMode, so the reply code is chosen there
        // from the message text, not from which of the two requests arrived.
        executeEditLossMode(msg);
    }

    private void handleEditLossMode(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_EDITLOSSMODE");
        this.replyMessenger = msg.replyTo;
        executeEditLossMode(msg);
    }

    private void handleQueryStopLossMode(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_QUERYSTOPLOSSMODE");
        this.replyMessenger = msg.replyTo;
        executeQueryStopLossMode(msg, 3053);
    }

    private void handleWhistle(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_WHISTLE");
        this.replyMessenger = msg.replyTo;
        executeWhistle(msg, 3071);
    }

    private void handleClearData(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_CLEARDATA");
        this.replyMessenger = msg.replyTo;
        executeClearData(msg, 3060);
    }

    private void handleQueryClearData(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_QUERYCLEARDATA");
        this.replyMessenger = msg.replyTo;
        executeQueryClearData(msg, 3063);
    }

    private void handleQueryWhistle(Message msg) {
        HwLog.i("ControlService", "Handle message: MSG_PHONEFINDER_QUERYWHISTLE");
        this.replyMessenger = msg.replyTo;
        executeQueryWhistle(msg, 3072);
    }

    /**
     * Reached only from the default branch of dispatchRequest. Any code not listed here is only
     * logged. For example, what 36 falls through dispatchRequest and arrives at
     * handleClearLockScreen.
     */
    private void dispatchHttpResult(Message msg) {
        switch (msg.what) {
            case 29:
                handleLockScreen(msg);
                return;
            case 30:
                handleEditLossMode(msg);
                return;
            case 31:
                handleQueryStopLossMode(msg);
                return;
            case 32:
                handleClearData(msg);
                return;
            case 33:
                handleQueryClearData(msg);
                return;
            case 36:
                handleClearLockScreen(msg);
                return;
            case 40:
                handleAchieveTrajectory(msg);
                return;
            default:
                HwLog.i("ControlService", "unknow http handle result code :" + msg.what);
                return;
        }
    }

    /**
     * Any code not listed here goes on to dispatchHttpResult. Together the two switches cover 22,
     * 23, 26 to 38 and 40, so 24, 25 and 39 end only in a log line.
     */
    private void dispatchRequest(Message msg) {
        switch (msg.what) {
            case 22:
                handleReadDeviceList(msg);
                return;
            case 23:
                handleLocateDevice(msg);
                return;
            case 26:
                handleQueryLocationResult(msg);
                return;
            case 27:
                handleStartLossMode(msg);
                return;
            case 28:
                handleQueryOpenLossMode(msg);
                return;
            case 34:
                handleWhistle(msg);
                return;
            case 35:
                handleQueryWhistle(msg);
                return;
            case 37:
                handleModifyPhoneNum(msg);
                return;
            case 38:
                handleQueryModifyPhoneNum(msg);
                return;
            default:
                dispatchHttpResult(msg);
                return;
        }
    }

    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    /**
     * Sends a bare message, with only what set, to the latest caller. If no caller has been
     * recorded yet, the message is dropped and logged. A RemoteException is logged and not
     * rethrown.
     */
    public void sendMessageToUI(int id) {
        try {
            Message msg = Message.obtain(null, id);
            if (null != this.replyMessenger) {
                this.replyMessenger.send(msg);
            } else {
                HwLog.e("ControlService", "sendMessageToUI->replyToMsg is null");
            }
        } catch (RemoteException e) {
            if (HwLog.isLoggable("", Log.ERROR)) {
                HwLog.e("ControlService", "sendMessageToUI RemoteException" + e.getMessage());
            }
        }
    }

    /**
     * Needs no service instance. A null bundle sends a message with only what set, and a null
     * messenger drops the message with an error log.
     */
    public static void sendCommonMessageToUI(int id, Bundle resultBundle, Messenger messenger) {
        try {
            Message msg = Message.obtain(null, id);
            if (null != resultBundle) {
                msg.setData(resultBundle);
            }
            if (null != messenger) {
                HwLog.w("ControlService", "Send common message to UI, id=" + id);
                messenger.send(msg);
                return;
            }
            HwLog.e("ControlService", "Send common message to UI: reply messagener is null");
        } catch (RemoteException e) {
            HwLog.e("ControlService", "Send common message to UI: " + e.getMessage());
        }
    }

    /**
     * Every execute method keeps this order: create the callback with respWhat, build the task
     * from the current fields with that callback, then call setResponseHandler before execute. A
     * response that comes back therefore finds its handler instead of being refused for a null
     * handler.
     */
    private void executeReadDeviceList(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute read device list");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            // The device type string from the bundle is converted by RegionUtils.parseDeviceType
            // before it reaches the task. This task gets neither a target device id nor traceId.
            ReadDeviceListTask tasker = new ReadDeviceListTask(this.deviceId, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeWhistle(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute Whistle device");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            // Passes whistleDeviceId as the target; it holds the same bundle value as the
            // locateDeviceId used by the other tasks.
            WhistleDeviceTask tasker = new WhistleDeviceTask(this.deviceId, this.whistleDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeLocateDevice(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute locate device");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            // Built through the static create method rather than a constructor, unlike the other
            // tasks.
            LocateDeviceTask tasker = LocateDeviceTask.create(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeModifyPhoneNum(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute start modify phone num");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            ModifyPhoneNumTask tasker = new ModifyPhoneNumTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, this.phoneNum, this.notifyChange, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeAchieveTrajectory(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute start do achieve trajectory");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            AchieveTrajectoryTask tasker = new AchieveTrajectoryTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeLossMode(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute start loss mode");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            // Takes the most bundle fields of any request: the lock password, info, email, phone
            // number and both flags, besides the target and credentials.
            StartLossModeTask tasker = new StartLossModeTask(this.deviceId, this.locateDeviceId, this.destDeviceType, this.lockPassword, this.info, this.email, this.phoneNum, this.notifyChange, this.modifyLockMessage, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeLockScreen(Message msg, int respWhat) {
        HwLog.w("ControlService", "doLockScreen");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            // lockPassword comes from the "password" key here, since this path runs only for
            // message 29.
            LockScreenTask tasker = new LockScreenTask(this.deviceId, this.locateDeviceId, this.destDeviceType, this.lockPassword, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    /**
     * The text is taken from the "message" key of the incoming bundle ("" without one).
     */
    private void executeEditLossMode(Message msg) {
        HwLog.w("ControlService", "doEditLossMode");
        if (null == this.appContext) {
            return;
        }
        // An empty message clears the lock screen text, otherwise the loss mode message is edited
        if (this.messageText.isEmpty()) {
            // With an empty text the callback id and reply code are 3057; any non-empty text uses
            // 3050 below. Both branches build the same EditLossModeTask from the same fields, so
            // only those two numbers differ.
            ResponseCallback handler = new ResponseCallback(3057);
            EditLossModeTask tasker = new EditLossModeTask(this.deviceId, this.locateDeviceId, this.destDeviceType, this.messageText, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, 3057, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
            return;
        }
        ResponseCallback handler = new ResponseCallback(3050);
        EditLossModeTask tasker = new EditLossModeTask(this.deviceId, this.locateDeviceId, this.destDeviceType, this.messageText, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, 3050, this.traceId);
        handler.setResponseHandler(tasker);
        tasker.execute();
    }

    /**
     * sequence stays at 0 when the request had no "sequence" key, because getInt returns 0 for a
     * missing key.
     */
    private void executeQueryLocateResult(int respWhat) {
        HwLog.w("ControlService", "Execute query locate result");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            QueryLocateResultTask tasker = new QueryLocateResultTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId, this.sequence);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeQueryModifyPhoneNum(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute query ModifyPhoneNum result");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            QueryModifyPhoneNumTask tasker = new QueryModifyPhoneNumTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeQueryStopLossMode(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute query stop loss mode");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            QueryStopLossModeTask tasker = new QueryStopLossModeTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    private void executeClearData(Message msg, int respWhat) {
        HwLog.w("ControlService", "Execute start clear data");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            ClearDataTask tasker = new ClearDataTask(this.deviceId, this.locateDeviceId, this.destDeviceType, this.info, this.email, this.phoneNum, this.notifyChange, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    /**
     * Returns early on a null appContext rather than wrapping the body, which has the same effect
     * as the other execute methods.
     */
    private void executeQueryClearData(Message msg, int respWhat) {
        HwLog.w("ControlService", "doQueryCleardata");
        if (null == this.appContext) {
            return;
        }
        ResponseCallback handler = new ResponseCallback(respWhat);
        QueryClearDataTask tasker = new QueryClearDataTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
        handler.setResponseHandler(tasker);
        tasker.execute();
    }

    /**
     * Returns true when the id is null or empty and false otherwise; the tag argument is not used.
     */
    private boolean checkLocateDeviceId(String locateDeviceId, String tag) {
        if (null == locateDeviceId) {
            HwLog.e("ControlService", "doQueryCleardata->locatedeviceid is null");
            return true;
        } else if (!locateDeviceId.isEmpty()) {
            return false;
        } else {
            HwLog.e("ControlService", "doQueryCleardata->locatedeviceid is empty");
            return true;
        }
    }

    /**
     * Returns true, meaning unusable, for null or "", and false for any other string, including "
     * ". The tag is prefixed to the log text.
     */
    private boolean checkServiceToken(String serviceToken, String tag) {
        if (null == serviceToken) {
            HwLog.e("ControlService", tag + "serviceToken is null");
            return true;
        } else if (!serviceToken.isEmpty()) {
            return false;
        } else {
            HwLog.e("ControlService", tag + "serviceToken is empty");
            return true;
        }
    }

    /**
     * Same rule as checkServiceToken, applied to deviceType.
     */
    private boolean checkDeviceType(String deviceType, String tag) {
        if (null == deviceType) {
            HwLog.e("ControlService", tag + "deviceType is null");
            return true;
        } else if (!deviceType.isEmpty()) {
            return false;
        } else {
            HwLog.e("ControlService", tag + "deviceType is empty");
            return true;
        }
    }

    /**
     * Same rule again, applied to the caller's deviceID.
     */
    private boolean checkDeviceId(String deviceId, String tag) {
        if (null == deviceId) {
            HwLog.e("ControlService", tag + "deviceID is null");
            return true;
        } else if (!deviceId.isEmpty()) {
            return false;
        } else {
            HwLog.e("ControlService", tag + "deviceID is empty");
            return true;
        }
    }

    private void executeQueryWhistle(Message msg, int respWhat) {
        HwLog.w("ControlService", "doQueryWhistleDevice");
        if (null == this.appContext) {
            return;
        }
        ResponseCallback handler = new ResponseCallback(respWhat);
        QueryWhistleTask tasker = new QueryWhistleTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
        handler.setResponseHandler(tasker);
        tasker.execute();
    }

    private void executeQueryOpenLossMode(Message msg, int respWhat) {
        HwLog.w("ControlService", "doQueryOpenLossMode");
        if (null != this.appContext) {
            ResponseCallback handler = new ResponseCallback(respWhat);
            QueryOpenLossModeTask tasker = new QueryOpenLossModeTask(this.deviceId, this.locateDeviceId, this.destDeviceType, RegionUtils.parseDeviceType(this.deviceType), this.serviceToken, handler, this.appContext, respWhat, this.traceId);
            handler.setResponseHandler(tasker);
            tasker.execute();
        }
    }

    /**
     * Returns 1 when the body is not valid JSON or lacks "resultCode", so callers cannot tell that
     * case from a real 1. For example, {"resultCode":0} gives 0, while {} and "abc" both give 1.
     */
    public static int getResultCode(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("resultCode")) {
                return json.getInt("resultCode");
            }
            if (HwLog.isLoggable("", Log.DEBUG)) {
                HwLog.d("ControlService", "getResultCode->json has no resultCode");
            }
        } catch (JSONException e) {
            HwLog.e("ControlService", "getResultCode JSONException");
        }
        return 1;
    }

    /**
     * Reads "exeResult" only when the body also has a "resultCode" key. Without resultCode,
     * without exeResult, or with unparsable text it returns -1. For example,
     * {"resultCode":0,"exeResult":2} gives 2, and {"exeResult":2} gives -1.
     */
    public static int getExeResult(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("resultCode")) {
                return json.getInt("exeResult");
            }
            if (HwLog.isLoggable("", Log.DEBUG)) {
                HwLog.w(HwLog.defaultTag(), "getexeResult->json has no resultCode");
            }
        } catch (JSONException e) {
            HwLog.e(HwLog.defaultTag(), "getexeResult JSONException");
        }
        return -1;
    }

    /**
     * Returns "" unless the body has both "resultCode" and "sessionID". A missing sessionID makes
     * getString throw, and the catch leaves the empty default.
     */
    public static String getSessionId(String body, String tag) {
        String sessionID = "";
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("resultCode")) {
                sessionID = json.getString("sessionID");
            } else {
                HwLog.w(tag, "Get session: JSON has no resultCode");
            }
        } catch (JSONException e) {
            HwLog.w(tag, "Get session: ");
        }
        return sessionID;
    }

    /**
     * Also requires "resultCode", and returns 0.0 on any failure, which is the same as a real
     * latitude of 0. A missing "latitude" key throws and is caught.
     */
    public static double getLatitude(String body, String tag) {
        double latitude = 0.0d;
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("resultCode")) {
                latitude = json.getDouble("latitude");
            } else {
                HwLog.w(tag, "Get latitude: JSON has no resultCode");
            }
        } catch (JSONException e) {
            HwLog.w(tag, "Get latitude: JSONException");
        }
        return latitude;
    }

    /**
     * Same rules as getLatitude, applied to the "longitude" key.
     */
    public static double getLongitude(String body, String tag) {
        double lontitude = 0.0d;
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("resultCode")) {
                lontitude = json.getDouble("longitude");
            } else {
                HwLog.w(tag, "Get latitude: JSON has no resultCode");
            }
        } catch (JSONException e) {
            HwLog.w(tag, "Get longtitude:  JSONException ");
        }
        return lontitude;
    }

    /**
     * Unlike the other readers, this does not require "resultCode". It returns 0 when
     * "executeTime" is missing or the body fails to parse, and the long result is boxed to Long.
     */
    public static Long getExecuteTime(String body, String tag) {
        try {
            return new JSONObject(body).getLong("executeTime");
        } catch (JSONException e) {
            HwLog.d(tag, "Get format time: ");
            return 0L;
        }
    }

    /**
     * Only logs before the superclass call; tasks already started are not cancelled here.
     */
    public void onDestroy() {
        HwLog.i("ControlService", "contorl service destroy!");
        super.onDestroy();
    }

    /**
     * Writes the target id under "deviceId" and, through putCommonParams, the caller id under
     * "deviceID". The two keys differ only in case, so swapping the arguments would send each id
     * under the other's name.
     */
    public static void putDestParams(JSONObject json, Context context, String deviceId, String destDeviceId,
                                     int destDeviceType, int deviceType, String serviceToken) throws JSONException {
        json.put("deviceId", destDeviceId);
        json.put("destDeviceType", destDeviceType);
        putCommonParams(json, context, deviceId, deviceType, serviceToken);
    }

    /**
     * A null deviceId or serviceToken removes that key rather than writing a null value, as
     * JSONObject.put does. appType is 3, 2 or 1 for the three package names checked in turn, and 0
     * for any other package or a null context.
     */
    public static void putCommonParams(JSONObject json, Context context, String deviceId, int deviceType,
                                       String serviceToken) throws JSONException {
        json.put("deviceID", deviceId);
        json.put("deviceType", deviceType);
        json.put("serviceToken", serviceToken);
        // The app type depends on the package hosting this service
        if (null != context && "com.huawei.android.findmyphone".equals(context.getPackageName())) {
            json.put("appType", 3);
        } else if (null != context && "com.huawei.hidisk".equals(context.getPackageName())) {
            json.put("appType", 2);
        } else if (null != context && "com.huawei.android.remotecontrol".equals(context.getPackageName())) {
            json.put("appType", 1);
        } else {
            json.put("appType", 0);
        }
    }
}
