package s7;

import android.content.Context;
import android.util.ArrayMap;
import android.widget.Toast;

/**
 * Answers of one HttpRequest, on the main thread: onSuccess with the envelope's {@code data}, or
 * onError with the whole failure envelope (code, message, details), or onFailure when the server
 * could not be reached or answered no JSON; onFinish after any of them.
 */
public abstract class HttpCallback {
    public abstract void onSuccess(ArrayMap<String, Object> data);

    /** The default shows the server's message. */
    public void onError(ArrayMap<String, Object> result, Context context) {
        Object message = result.get("message");
        if (context != null && message != null && !String.valueOf(message).isEmpty())
            Toast.makeText(context, String.valueOf(message), Toast.LENGTH_SHORT).show();
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
