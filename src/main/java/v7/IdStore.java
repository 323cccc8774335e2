package v7;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsanix.qhlxx.view.custom.CustomApplication;

/**
 * Small ids the app keeps across starts (for example the Baidu content "outerId"), in
 * SharedPreferences. getInstance() is called from screens, so the activity in front gives the
 * application context; every instance reads and writes the same preferences.
 */
public class IdStore {
    private final SharedPreferences prefs;

    private IdStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("id_store", Context.MODE_PRIVATE);
    }

    public static IdStore getInstance() {
        return new IdStore(CustomApplication.getActivity());
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
