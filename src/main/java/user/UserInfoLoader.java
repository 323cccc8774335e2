/*
 * Sends a GET for the user's info only while AppConfig.loggedIn is set, stores the answer in the
 * shared AppConfig.userInfo before the caller's callback sees it, and relays errors unchanged; the
 * callback given to the constructor may be null.
 */
package user;

import android.content.Context;
import android.util.ArrayMap;

import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;

/**
 * Fetches the logged-in user's profile into AppConfig.userInfo, then hands it to the callback.
 */
public class UserInfoLoader {
    private final Context context;
    private final HttpCallback callback;

    public UserInfoLoader(Context context, HttpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void update() {
        // When logged out no request is made and the callback is never called.
        if (!AppConfig.loggedIn) return;
        new HttpRequest(context, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                AppConfig.userInfo = data;
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                if (callback != null) callback.onError(result, context);
            }
        }, "GET").execute("https://app-api.example/api/v2/user/info", null);
    }
}
