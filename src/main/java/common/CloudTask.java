/*
 * Base of the cloud requests. A subclass constructor picks one of two protected constructors, one
 * for the account itself and one for a target device. It may then add fields with put or
 * putContact before execute() is called. execute serializes the request JSON once, at its start.
 * handleResponse reads "response_info" from the Message it is given, the key that execute's worker
 * thread writes, and lets the subclass's parseReply fill the result Bundle.
 */
package common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.findmyphone.ControlService;
import com.huawei.android.findmyphone.findmyphone.LocateResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request to the cloud server. execute() posts the request JSON off the main thread to the server address
 * setting, then hands the reply body ("" when the server did not answer) under "response_info" to the callback
 * on the main thread. handleResponse replies to the UI with the task's what and a Bundle: "deviceId" (the target),
 * "resultCode" (-1 when the server did not answer), "exeResult" and what the task's parseReply adds.
 */
public abstract class CloudTask implements ResponseHandler {
    private static final String TAG = "CloudTask";
    /**
     * Applies both to connecting and to each read. When either runs out, post returns "" and the
     * reply counts as no answer (resultCode -1).
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * Filled by the constructors and put calls, and read only in execute; the worker thread gets
     * the already serialized string, never this object.
     */
    private final JSONObject request = new JSONObject();
    private final String operation;
    private final String destDeviceId;
    private final Handler.Callback callback;
    private final Context context;
    private final int respWhat;

    /**
     * Shared by the two protected constructors. destDeviceId stays null for account requests, so
     * their reply Bundle carries a null "deviceId".
     */
    private CloudTask(String operation, String destDeviceId, Handler.Callback callback, Context context,
                      int respWhat) {
        this.operation = operation;
        this.destDeviceId = destDeviceId;
        this.callback = callback;
        this.context = context;
        this.respWhat = respWhat;
    }

    /** A request about the signed-in account itself. */
    protected CloudTask(String operation, String deviceId, int deviceType, String serviceToken,
                        Handler.Callback callback, Context context, int respWhat) {
        // A failed put of the common fields is only logged, so the request is still sent without
        // them.
        this(operation, null, callback, context, respWhat);
        try {
            ControlService.putCommonParams(request, context, deviceId, deviceType, serviceToken);
        } catch (JSONException e) {
            HwLog.e(TAG, "put common params: " + e.getMessage());
        }
    }

    /** A request about the device destDeviceId. */
    protected CloudTask(String operation, String deviceId, String destDeviceId, int destDeviceType, int deviceType,
                        String serviceToken, Handler.Callback callback, Context context, int respWhat,
                        String traceId) {
        // The target's id is kept here so handleResponse can name it in the reply.
        this(operation, destDeviceId, callback, context, respWhat);
        try {
            ControlService.putDestParams(request, context, deviceId, destDeviceId, destDeviceType, deviceType,
                    serviceToken);
        } catch (JSONException e) {
            HwLog.e(TAG, "put dest params: " + e.getMessage());
        }
        put("traceId", traceId);
    }

    /**
     * A JSONException from put (for example a NaN or infinite double) is logged and the field left
     * out, rather than aborting the task.
     */
    protected final void put(String name, Object value) {
        try {
            request.put(name, value);
        } catch (JSONException e) {
            HwLog.e(TAG, "put " + name + ": " + e.getMessage());
        }
    }

    /** The message and contact (email or phone number) left on the device. */
    protected final void putContact(String info, String email, String phoneNum, boolean notifyChange) {
        put("info", info);
        put("email", email);
        put("phoneNum", phoneNum);
        put("isNotifyChange", notifyChange);
    }

    public void execute() {
        // The URL is the server address string resource plus "/" and the operation, for example
        // ending in "/trajectory". Both are read here on the calling thread before the worker
        // starts.
        final String url = context.getString(R.string.cloud_server_url) + "/" + operation;
        final String body = request.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("response_info", post(url, body));
                msg.setData(data);
                // Going through a Handler on the main looper makes the callback run on the main
                // thread, whichever thread made the request.
                new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
            }
        }, TAG + "-" + operation).start();
    }

    /**
     * Posts body as UTF-8 JSON and returns the whole reply body. Any IOException, including an
     * HTTP error status raised by getInputStream, yields "", which callers treat as no answer.
     */
    private static String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; the loop also stops on 0, which a
                // blocking read gives only for a zero-length buffer.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    reply.write(buffer, 0, n);
                }
            }
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            HwLog.e(TAG, "post " + url + ": " + e.getMessage());
            return "";
        } finally {
            // Runs on success and failure alike, so the connection is released whichever path
            // returned.
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void handleResponse(Message msg, Context ctx, Messenger reply) {
        String body = msg.getData().getString("response_info");
        Bundle result = new Bundle();
        result.putString("deviceId", destDeviceId);
        // An empty body, meaning post failed, maps to -1 without parsing; otherwise ControlService
        // derives the code from the body.
        result.putInt("resultCode", TextUtils.isEmpty(body) ? -1 : ControlService.getResultCode(body));
        // Only a code of 0 gets exeResult and the subclass data; any other code reaches the UI
        // with just deviceId and resultCode.
        if (0 == result.getInt("resultCode")) {
            try {
                JSONObject json = new JSONObject(body);
                // exeResult defaults to -1 when the reply lacks it or it isn't a number.
                result.putInt("exeResult", json.optInt("exeResult", -1));
                parseReply(json, result);
            } catch (JSONException e) {
                HwLog.e(TAG, operation + " reply: " + e.getMessage());
                // A reply that can't be parsed, or that parseReply rejects, is reported as
                // resultCode 1; exeResult may already be in the Bundle by then.
                result.putInt("resultCode", 1);
            }
        }
        // Reached on every path, so the UI gets exactly one message for each handled reply,
        // whatever the outcome.
        ControlService.sendCommonMessageToUI(respWhat, result, reply);
    }

    /** Adds what this task's reply carries besides its result codes. */
    protected void parseReply(JSONObject body, Bundle result) throws JSONException {
    }

    /** A position of the reply: its WGS pair defaults to the plain one. */
    protected static LocateResult toLocateResult(JSONObject json, long time) throws JSONException {
        double latitude = json.getDouble("latitude");
        double longitude = json.getDouble("longitude");
        // accuracy defaults to 0.0 and the WGS pair to the plain coordinates when they are absent.
        // For example, {latitude: 1.5, longitude: 2.5} gives WGS (1.5, 2.5).
        return new LocateResult(json.optDouble("accuracy", 0.0), time, latitude, longitude,
                json.optDouble("latitude_WGS", latitude), json.optDouble("longitude_WGS", longitude));
    }
}
