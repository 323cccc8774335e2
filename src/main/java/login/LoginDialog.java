/*
 * Builds a login dialog around one dialog_login view, which preload() inflates once so every later
 * show() reuses it. show() wraps that view in a new AlertDialog each time and wires its buttons
 * through bind, which another screen holding the same form can call too. bind asks the server to
 * send a code to the phone, then posts the phone and code; on success it stores the token, user
 * and loggedIn flag in AppConfig before running the caller's callback.
 */
package login;

import android.app.AlertDialog;
import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evsanix.qhlxx.R;

import n7.AppConfig;
import s7.HttpCallback;
import s7.HttpRequest;

/**
 * Login with a phone number and the code the server sends to it. preload() builds the view ahead
 * of show(); "other phone" hands over to the phone-login screen.
 */
public class LoginDialog {
    private final Context context;
    private final ConfirmDialogListener listener;
    private View view;

    public LoginDialog(Context context, ConfirmDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The view is inflated with no parent, so nothing is attached until a dialog takes it.
     */
    public void preload() {
        if (view == null) view = View.inflate(context, R.layout.dialog_login, null);
    }

    public void show() {
        preload();
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        // The buttons are wired again on each show, so their listeners close this dialog and not
        // an earlier one.
        bind(view, () -> {
            dialog.dismiss();
            // With a null listener the dialog just closes.
            if (listener != null) listener.onLoginSuccess();
        });
        view.findViewById(R.id.other_phone).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onPhoneLogin();
        });
        dialog.show();
    }

    /** Wires the phone form in root: send the code, then log in; onSuccess once logged in. */
    public static void bind(View root, Runnable onSuccess) {
        Context context = root.getContext();
        EditText phone = root.findViewById(R.id.phone);
        EditText code = root.findViewById(R.id.code);
        // Success only shows a toast; a refusal shows the server's message through HttpCallback's
        // default onError.
        root.findViewById(R.id.send_code).setOnClickListener(v ->
                new HttpRequest(context, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        Toast.makeText(context, R.string.code_sent, Toast.LENGTH_SHORT).show();
                    }
                }).execute("https://app-api.example/api/v2/login/sms", "phone=" + phone.getText()));
        root.findViewById(R.id.phone_login).setOnClickListener(v ->
                new HttpRequest(context, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        // The token is stored before onSuccess runs, so any request the callback
                        // makes already carries it in the Authorization header that fetch adds.
                        AppConfig.token = String.valueOf(data.get("token"));
                        AppConfig.userInfo = (ArrayMap<String, Object>) data.get("user");
                        AppConfig.loggedIn = true;
                        onSuccess.run();
                    }
                }).execute("https://app-api.example/api/v2/login/phone", "phone=" + phone.getText() + "&code=" + code.getText()));
    }
}
