/*
 * Shows a full-screen date and time picker for scheduling a post, fades its background in on start
 * and out on exit, and reports the outcome to the hosting activity through ScheduleDateListener.
 * Cancel either closes at once (simple cancel) or first asks through ScheduleCancelDialog, whose
 * result comes back here under request code 20. The exits run through onDismiss or
 * onDismissWithPostDate, which share the dismissing flag so only the first exit takes effect. Both
 * reverse the background transition over 500 ms, then pop the back stack. A picked date means post
 * on that date, and a null date means post now.
 */
package com.obvara.android.obvara.ui.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoFragment;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.widgets.datetimepicker.DateTimePicker;

import java.util.Date;

public class ScheduleDateFragment extends MitoFragment {

    /**
     * Request code for the cancel dialog; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_DIALOG_CODE = 20;
    public static final String ScheduleDialogTag = "ScheduleDialogTag";

    public static ScheduleDateFragment getInstance(){
        return new ScheduleDateFragment();
    }

    public ScheduleDateFragment() {

    }

    /**
     * Callbacks to the host activity: post now, post on the chosen date, or closed without
     * posting.
     */
    public interface ScheduleDateListener {
        public void onSchedulePostNow();
        public void onSchedulePostOnDate(Date date);
        public void onScheduleDismiss();
    }

    private ScheduleDateListener listener;

    private Button mCancelButton;
    private Button mScheduleButton;
    private DateTimePicker dateTimePicker;
    private View mView;
    private TransitionDrawable transition;
    /**
     * Set by the first dismiss call and never cleared, so further taps during the 500 ms exit
     * animation do nothing.
     */
    private boolean dismissing = false;

    private View.OnClickListener onCancelScheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Simple cancel skips the confirmation. Otherwise any dialog already under the tag is
            // removed in the same transaction before the new one is shown, so only one
            // confirmation exists.
            if(simpleCancel){
                onDismiss();
            }else{
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                Fragment prevFragment = getFragmentManager().findFragmentByTag(ScheduleDialogTag);
                if (prevFragment != null) {
                    transaction.remove(prevFragment);
                }
                transaction.addToBackStack(null);

                ScheduleCancelDialog cancelDialog = ScheduleCancelDialog.newInstance();
                // The target fragment and request code route the dialog's choice back to
                // onActivityResult below.
                cancelDialog.setTargetFragment(ScheduleDateFragment.this, REQUEST_DIALOG_CODE);
                cancelDialog.show(transaction, ScheduleDialogTag);
            }
        }
    };

    private View.OnClickListener onSendScheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker's selection is read at tap time and delivered to the listener only after
            // the fade out.
            Date date = dateTimePicker.getCurrentDate();
            onDismissWithPostDate(date);
        }
    };

    /**
     * False by default, so cancel asks for confirmation unless the owner calls
     * useSimpleCancel(true).
     */
    private boolean simpleCancel = false;

    public void useSimpleCancel(boolean simple){
        simpleCancel = simple;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener is set only when the activity implements ScheduleDateListener;
            // otherwise it stays null and every callback is skipped.
            if (activity instanceof ScheduleDateListener) {
                listener = (ScheduleDateListener) activity;
            }
        }
        catch(Exception e){
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.schedule_date_fragment, container, false);

        mCancelButton = (Button) mView.findViewById(R.id.cancel_button_schedule_fragment);
        mScheduleButton = (Button) mView.findViewById(R.id.schedule_button_schedule_fragment);
        dateTimePicker = (DateTimePicker) mView.findViewById(R.id.date_picker_schedule);

        mCancelButton.setOnClickListener(onCancelScheduleClickListener);
        mScheduleButton.setOnClickListener(onSendScheduleClickListener);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout's root background must be a TransitionDrawable or this cast fails. The fade
        // in starts 500 ms after this call and runs for 500 ms, so it completes about one second
        // later.
        transition = (TransitionDrawable) mView.getBackground();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                transition.startTransition(500);
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_DIALOG_CODE){
            // RESULT_CANCELED closes without posting. RESULT_POST_NOW passes a null date, which
            // onDismissWithPostDate turns into onSchedulePostNow.
            if(resultCode == ScheduleCancelDialog.RESULT_CANCELED){
                onDismiss();
            }else if(resultCode == ScheduleCancelDialog.RESULT_POST_NOW){
                onDismissWithPostDate(null);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void onDismiss(){
        if(dismissing){
            return;
        }
        dismissing = true;
        if(listener != null){
            // Unlike the posting path, the host hears of the dismissal at once, before the 500 ms
            // fade out and the back stack pop.
            listener.onScheduleDismiss();
        }
        transition.reverseTransition(500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once the 500 ms reverse transition has finished: the transition reference
                // is dropped and the top back stack entry is popped.
                transition = null;
                getFragmentManager().popBackStack();
            }
        }, 500);
    }

    private void onDismissWithPostDate(final Date date){
        if(dismissing){
            return;
        }
        dismissing = true;
        transition.reverseTransition(500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                transition = null;
                getFragmentManager().popBackStack();
                // The listener is told only after the pop, about 500 ms after the tap. A date from
                // the picker selects onSchedulePostOnDate, and null selects onSchedulePostNow.
                if(listener != null){
                    if(date != null){
                        listener.onSchedulePostOnDate(date);
                    }else{
                        listener.onSchedulePostNow();
                    }
                }
            }
        }, 500);
    }

    @Override
    public String getScreenName() {
        // Name returned to MitoFragment for this screen.
        return "schedule_selector";
    }
}
