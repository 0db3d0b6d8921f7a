/*
 * Builds and shows two kinds of alert dialog: one with a single neutral button, and one with a
 * positive and a negative button. Both builders theme the context through getDialogTheme. Each
 * wraps the caller's optional listener in a private click listener that runs it and then dismisses
 * the dialog. The last dialog shown is kept in one static field, which the button listeners and
 * the shared cancel listener set back to null.
 */
package com.obvara.android.obvara.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.obvara.android.obvara.R;

/**
 * Alert dialogs with an OK button or a done/cancel pair; each button runs its listener, if any,
 * and closes the dialog.
 */
public class DialogUtils {

    /**
     * The most recent dialog; each show call overwrites it, so it only ever refers to the last
     * dialog opened from any caller.
     */
    private static AlertDialog dialog;
    /**
     * One instance shared by every dialog; a back press (or outside touch) cancels the dialog, and
     * this clears the static reference.
     */
    private static DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            DialogUtils.dialog = null;
        }
    };

    public static void showDialogOk(Context context, String title, String description) {
        // Defaults are the done string as button label, no listener, and a cancelable dialog.
        showDialogOk(context, title, description, R.string.done, null, true);
    }

    /**
     * With isCancelable false, back press cannot close the dialog, so only the neutral button
     * closes it.
     */
    public static void showDialogOk(Context context, String title, String description, int idTextOkButton, OnOkClickListener listener, boolean isCancelable){

        dialog = new AlertDialog.Builder(getDialogTheme(context))
                .setTitle(title)
                .setMessage(description)
                .setNeutralButton(idTextOkButton, new DialogOkClickListener(listener))
                .setCancelable(isCancelable)
                .setOnCancelListener(onCancelListener)
                .show();
    }

    /**
     * setCancelable is not called, so the builder's default lets back press cancel the dialog;
     * then neither button listener runs, only onCancelListener.
     */
    public static void showDialogCancelDone(Context context, String title, String description,  int idTextPositiveButton, int idTextNegativeButton, OnDoneClickListener onDoneListener, OnCancelClickListener listener) {
        dialog = new AlertDialog.Builder(getDialogTheme(context))
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(idTextPositiveButton, new DialogDoneClickListener(onDoneListener))
                .setNegativeButton(idTextNegativeButton, new DialogCancelClickListener(listener))
                .setOnCancelListener(onCancelListener)
                .show();
    }

    private static ContextThemeWrapper getDialogTheme(Context context) {
        ContextThemeWrapper theme;
        // From API 11 the Holo light dialog theme is used; older devices get the plain light theme
        // with no title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
             theme = new ContextThemeWrapper(context,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }else{
             theme = new ContextThemeWrapper(context,android.R.style.Theme_Light_NoTitleBar);
        }
        return theme;
    }

    private static class DialogOkClickListener implements DialogInterface.OnClickListener {

        private final DialogUtils.OnOkClickListener onOkClickListener;

        public DialogOkClickListener(DialogUtils.OnOkClickListener onOkClickListener) {
            this.onOkClickListener = onOkClickListener;
        }

        @Override
        public void onClick(DialogInterface dia, int position) {
            // A null listener is allowed, and then the button only closes the dialog.
            if (onOkClickListener != null) {
                onOkClickListener.onOnClickDialog();
            }
            if (dia != null) {
                // dismiss does not fire the cancel listener, so the static field is cleared here
                // as well.
                dia.dismiss();
                dialog = null;
            }
        }
    }

    private static class DialogCancelClickListener implements DialogInterface.OnClickListener {

        private final DialogUtils.OnCancelClickListener onCancelClickListener;

        public DialogCancelClickListener(DialogUtils.OnCancelClickListener onCancelClickListener) {
            this.onCancelClickListener = onCancelClickListener;
        }

        @Override
        public void onClick(DialogInterface dia, int position) {
            // Same order as the OK button: the caller's callback runs first, then the dialog is
            // dismissed and the field cleared.
            if (onCancelClickListener != null) {
                onCancelClickListener.onClickCancelDialog();
            }
            if (dia != null) {
                dia.dismiss();
                dialog = null;
            }
        }
    }

    private static class DialogDoneClickListener implements DialogInterface.OnClickListener {

        private final DialogUtils.OnDoneClickListener onDoneClickListener;

        public DialogDoneClickListener(DialogUtils.OnDoneClickListener onDoneClickListener) {
            this.onDoneClickListener = onDoneClickListener;
        }

        @Override
        public void onClick(DialogInterface dia, int position) {
            // Same order again: the done callback runs before the dialog closes.
            if (onDoneClickListener != null) {
                onDoneClickListener.onClickDoneDialog();
            }
            if (dia != null) {
                dia.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Callbacks for callers, one per button kind, each run when its button is clicked.
     */
    public interface OnOkClickListener{
        void onOnClickDialog();
    }

    public interface OnCancelClickListener{
        void onClickCancelDialog();
    }

    public interface OnDoneClickListener{
        void onClickDoneDialog();
    }

}
