package com.evsanix.qhlxx.view.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.evsanix.qhlxx.view.MainActivity;

import n7.AppConfig;
import v7.AppUtils;

/**
 * Keeps the started activities in order, so that code running off the main thread can ask for the
 * one in front (getActivity).
 */
public class CustomApplication extends Application {
    private static CustomApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.load(this);
        AppUtils.getWxApi(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /** The activity in front, or null when none is open. */
    public static Activity getActivity() {
        List<Activity> activities = instance.activities;
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /** True while an activity of that class is open. */
    public boolean isActivityOpen(Class<? extends Activity> cls) {
        synchronized (activities) {
            for (Activity activity : activities) if (cls.isInstance(activity) && !activity.isFinishing()) return true;
        }
        return false;
    }

    /** Closes every screen but the main one, and brings that to the front. */
    public void returnToMain() {
        synchronized (activities) {
            for (Activity activity : activities) if (!(activity instanceof MainActivity)) activity.finish();
        }
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
