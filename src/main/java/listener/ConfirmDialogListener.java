package listener;

import android.app.AlertDialog;

/**
 * What a tips dialog (BaseActivity.showTipsDialog) reports: its confirm button calls onConfirm,
 * its cancel and close buttons call onCancel. A prompt that needs no handle on the dialog overrides
 * onAction instead. Not login.ConfirmDialogListener, which is LoginDialog's.
 */
public interface ConfirmDialogListener {
    /** The confirm button; by default closes the dialog and runs onAction. */
    default void onConfirm(AlertDialog dialog) {
        dialog.dismiss();
        onAction();
    }

    /** The cancel or close button; by default closes the dialog. */
    default void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    /** What the confirm button does when onConfirm is not overridden. */
    default void onAction() {
    }
}
