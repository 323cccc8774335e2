/*
 * The constructor does all the work: it toasts at once, copies the stream of AppConfig.url(url)
 * into the file on a thread named "download", then posts back to the main looper to toast the
 * outcome; onDone and the viewer run only after a complete copy.
 */
package v7;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evsanix.qhlxx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import n7.AppConfig;

/**
 * Downloads a file into the app's Download folder under the given name, off the main thread.
 * When done it runs onDone (may be null) and, if open is set, offers the file to the app that
 * views it.
 */
public class DownloadTask {
    public DownloadTask(Context context, String name, String url, Runnable onDone, boolean open) {
        // The worker and the later toasts hold only the application context, so the calling screen
        // may finish before the download does.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        Toast.makeText(context, R.string.download_started, Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            file.getParentFile().mkdirs();
            boolean ok = false;
            try (InputStream in = new URL(AppConfig.url(url)).openStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Reads 8 KB at a time until read returns -1; ok turns true only once the whole
                // stream has been written.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An effectively final copy of ok for the posted lambda.
            boolean done = ok;
            main.post(() -> {
                Toast.makeText(app, done ? R.string.download_done : R.string.download_failed, Toast.LENGTH_SHORT).show();
                if (!done) return;
                if (onDone != null) onDone.run();
                if (open) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // With no app to view the file the launch fails and is only logged.
                    try {
                        app.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }, "download").start();
    }
}
