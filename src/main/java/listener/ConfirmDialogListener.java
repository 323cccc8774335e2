package listener;

import android.app.AlertDialog;

/**
 * The buttons of BaseActivity.showTipsDialog: with one button, onAction after the dialog has
 * closed; with two, onConfirm or onCancel with the dialog, which they close (by default at once).
 */
public abstract class ConfirmDialogListener {
    public void onConfirm(AlertDialog dialog) {
        dialog.dismiss();
    }

    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    public void onAction() {
    }
}
