package com.obvara.android.obvara.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Modal spinner shown while a request runs. It is not cancelable unless set so. hide may be
 * called from any thread.
 */
public class MitoActivityIndicator {

    private final ProgressDialog dialog;
    private String temporalMessage;

    public MitoActivityIndicator(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.setMessage(temporalMessage);
            dialog.show();
        }
    }

    /**
     * Dismisses the spinner and drops any temporal message.
     */
    public void hide() {
        temporalMessage = null;
        dialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * Message for the next show only; hide drops it.
     */
    public void setTemporalMessage(String message) {
        temporalMessage = message;
    }
}
