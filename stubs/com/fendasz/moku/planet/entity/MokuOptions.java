// Stand-in for the Moku screenshot-task SDK (com.fendasz.moku.planet), which is not served.
package com.fendasz.moku.planet.entity;

import android.os.Bundle;

/** The options MokuHelper.startSdk takes: userId, oaid or imei, title texts and colours, cutInType. */
public class MokuOptions {
    private final Bundle values = new Bundle();

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putInteger(String key, int value) {
        values.putInt(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    /** A copy, handed to the task page. */
    public Bundle toBundle() {
        return new Bundle(values);
    }
}
