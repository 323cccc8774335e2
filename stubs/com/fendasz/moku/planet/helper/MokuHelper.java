// Stand-in for the Moku screenshot-task SDK (com.fendasz.moku.planet), which is not served.
package com.fendasz.moku.planet.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fendasz.moku.planet.entity.MokuOptions;

/** Opens the screenshot-task page (MokuTaskActivity) for the user the options name. */
public class MokuHelper {
    /** Throws IllegalArgumentException when the options name no user. */
    public static void startSdk(Activity activity, MokuOptions options) {
        if (TextUtils.isEmpty(options.getString("userId"))) {
            throw new IllegalArgumentException("Moku: userId is required");
        }
        Intent intent = new Intent(activity, MokuTaskActivity.class);
        intent.putExtras(options.toBundle());
        activity.startActivity(intent);
    }
}
