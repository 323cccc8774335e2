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

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Told when a Baidu content view has been added to a screen; nothing else needs to know yet. */
    public static void onCpuAdLoaded() {
    }

    /**
     * The signature appended to a withdrawal's form: the time in seconds and the lowercase MD5 hex
     * of that time followed by the session token, e.g. "t=1700000000&sign=3f...".
     */
    public static String signParams(Context context) {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        return "t=" + t + "&sign=" + sign(t + (n7.AppConfig.token == null ? "" : n7.AppConfig.token));
    }

    /** A count for a progress label: below 10000 as it is, from 10000 in 万 with one decimal (12345 gives "1.2万"). */
    public static String formatCount(int count) {
        if (count < 10000) return String.valueOf(count);
        return String.format("%.1f万", count / 10000f);
    }

    /** The request signature the server checks: the MD5 of the text, in lower-case hex. */
    public static String sign(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parameters every signed request carries after its own, as a form: the app's version and
     * the time in seconds, e.g. "version=1.0&t=1700000000".
     */
    public static String getCommonParams(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return "version=" + (version == null ? "" : version) + "&t=" + System.currentTimeMillis() / 1000;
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
}
