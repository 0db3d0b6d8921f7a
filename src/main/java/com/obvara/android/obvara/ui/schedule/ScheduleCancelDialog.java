/*
 * Asks, in a dialog that back and outside touches cannot close, whether to discard changes or post
 * now. It reports the choice to its target fragment through onActivityResult, with the target
 * request code, RESULT_CANCELED or RESULT_POST_NOW, and null data. The caller must call
 * setTargetFragment before showing it.
 */
package com.obvara.android.obvara.ui.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvara.android.obvara.R;

public class ScheduleCancelDialog extends DialogFragment {

    /**
     * Result codes the target fragment compares resultCode against.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_POST_NOW = 1;

    private Button discardChangesButton;
    private Button postNowButton;

    public static ScheduleCancelDialog newInstance() {
        return new ScheduleCancelDialog();
    }

    public ScheduleCancelDialog() {

    }

    private View.OnClickListener onDiscardChangesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses first, then forwards the choice; getTargetFragment must not be null at
            // this point.
            dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CANCELED, null);
        }
    };

    private View.OnClickListener onPostNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_POST_NOW, null);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.schedule_cancel_dialog, container, false);
        discardChangesButton = (Button) view.findViewById(R.id.discard_changes_button);
        postNowButton = (Button) view.findViewById(R.id.post_now_button);

        discardChangesButton.setOnClickListener(onDiscardChangesListener);
        postNowButton.setOnClickListener(onPostNowListener);

        // With cancel disabled, the user can leave only through one of the two buttons.
        setCancelable(false);
        getDialog().setTitle("Schedule post");

        return view;
    }
}
