package login;

/** What LoginDialog reports: the user chose the phone-login screen, or logged in. */
public interface ConfirmDialogListener {
    void onPhoneLogin();

    void onLoginSuccess();
}
