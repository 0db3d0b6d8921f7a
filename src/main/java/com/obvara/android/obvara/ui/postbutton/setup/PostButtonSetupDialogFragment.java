/*
 * Asks the user what to do with pending post-button changes: discard them, post now or schedule.
 * Each button dismisses the dialog and reports its choice to the target fragment through
 * onActivityResult, using the target request code and one of the RESULT_ constants with null data.
 */
package com.obvara.android.obvara.ui.postbutton.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvara.android.obvara.R;

public class PostButtonSetupDialogFragment extends DialogFragment {

    /**
     * Result codes passed to the target fragment; 0 for discard matches the value of
     * Activity.RESULT_CANCELED.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_POST_NOW = 1;
    public static final int RESULT_SCHEDULE = 2;


    private Button discardChangesButton;
    private Button postButton;
    private Button scheduleButton;


    public static PostButtonSetupDialogFragment newInstance() {
        return new PostButtonSetupDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.post_button_setup_dialog, container, false);
        discardChangesButton = (Button) rootView.findViewById(R.id.discard_changes_button);
        postButton = (Button) rootView.findViewById(R.id.post_button);
        scheduleButton = (Button) rootView.findViewById(R.id.schedule_button);
        discardChangesButton.setOnClickListener(onDiscardChangesListener);
        postButton.setOnClickListener(onPostListener);
        scheduleButton.setOnClickListener(onScheduleListener);
        // Not cancelable, so back or an outside tap cannot close it and one of the three buttons
        // must be chosen.
        getDialog().setCancelable(false);
        getDialog().setTitle(R.string.obvara);
        return rootView;
    }

    /**
     * The listeners call getTargetFragment without a check, so the caller must set a target
     * fragment before showing the dialog.
     */
    private View.OnClickListener onDiscardChangesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CANCELED, null);
        }
    };

    private View.OnClickListener onPostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_POST_NOW, null);
        }
    };

    private View.OnClickListener onScheduleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_SCHEDULE, null);
        }
    };
}
