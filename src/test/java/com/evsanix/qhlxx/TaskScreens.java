package com.evsanix.qhlxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import n7.AppConfig;
import server.AppServer;

/** What the tests of the task tab's and the coupon page's video and app tasks share. */
final class TaskScreens {
    private TaskScreens() {
    }

    /** The list's row with that title (the sign-in row has its own title view). */
    static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.title);
            if (title.equals(t.getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Waits for the row with that title and taps it. */
    static void tap(ViewGroup list, String title) {
        AppTestBase.await(() -> {
            try {
                row(list, title);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        row(list, title).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog in front, once one has shown since `before`. */
    static AlertDialog nextDialog(AlertDialog before) {
        AppTestBase.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static View in(AlertDialog dialog, int id) {
        return dialog.getWindow().findViewById(id);
    }

    /** The user's profile as the screens read it (uuid for the trial report). */
    static void profile(AppServer.User user) {
        AppConfig.userInfo = new ArrayMap<>();
        AppConfig.userInfo.put("uuid", user.uuid);
        AppConfig.userInfo.put("point", user.point);
        AppConfig.userInfo.put("cash_balance", "0.00");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** True while a receiver listens for app installs. */
    static boolean installWatched(String pkg) {
        return !shadowOf(app()).getReceiversForIntent(installed(pkg)).isEmpty();
    }

    private static Intent installed(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }

    /** Installs an app that can be launched, as the system does: then it tells of the install. */
    static void install(String pkg) {
        PackageManager pm = app().getPackageManager();
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        app().sendBroadcast(installed(pkg));
    }
}
