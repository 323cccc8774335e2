package com.evsanix.qhlxx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanix.qhlxx.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches the app against the server replacement and prints what
 * the first screen shows. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("server replacement at " + server.base());
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        print(main.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
