package common;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

/**
 * Handles the cloud server's reply to a task; the body is under "response_info" of msg's data.
 */
public interface ResponseHandler {
    void handleResponse(Message msg, Context context, Messenger reply);
}
