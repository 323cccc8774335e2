package r7;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** The height of the activity's display, in px. */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
