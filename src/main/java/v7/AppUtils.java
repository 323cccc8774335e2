package v7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.evsanix.qhlxx.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AppUtils {
    private static ProgressDialog loading;
    private static IWXAPI wxApi;

    public static void showLoading(Context context) {
        hideLoading();
        loading = new ProgressDialog(context);
        loading.setMessage(context.getString(R.string.loading));
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            try {
                loading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loading = null;
    }

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /** The WeChat OpenSDK handle, registered with the app id from res/values once. */
    public static IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            String appId = context.getString(R.string.wechat_app_id);
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    /** True when WeChat is installed; otherwise shows the message unless quiet. */
    public static boolean ensureWechatInstalled(Context context, boolean quiet, String message) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            installed = getWxApi(context).isWXAppInstalled();
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (!installed && !quiet) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return installed;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    /** A WeChat thumbnail: scaled to at most 120 px and JPEG-compressed, well under 32 KB. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        float scale = Math.min(1f, 120f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    /** Writes the picture under the app's Pictures folder, has the media scanner index it, and returns its path. */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file.getPath();
    }

    /** A time left as hours, minutes and seconds: 3723000 ms gives "01:02:03". */
    public static String formatCountdown(int ms) {
        int seconds = Math.max(0, ms / 1000);
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A transparent status bar over the activity's layout. */
    public static void initStatusBar(Context context) {
        if (context instanceof Activity)
            ((Activity) context).getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    /** dp to pixels on this device's screen. */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The time now in the pattern, e.g. "yyyy-MM-dd". */
    public static String getCurrentTime(String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date());
    }

    /** Whether a list may load its next page when scrolled to its end: while the screen is alive. */
    public static boolean canScrollLoad(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /** a / b rounded half up to scale places; 0 when b is 0. */
    public static double divide(double a, double b, int scale) {
        if (b == 0) return 0;
        return new java.math.BigDecimal(String.valueOf(a)).divide(new java.math.BigDecimal(String.valueOf(b)), scale, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** a x b without binary rounding: 0.2345 x 100 gives 23.45. */
    public static double multiply(double a, double b) {
        return new java.math.BigDecimal(String.valueOf(a)).multiply(new java.math.BigDecimal(String.valueOf(b))).doubleValue();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
