/*
 * Turns a draggable RectangleIndicator and a post counter into a post control: dragging to the
 * right edge asks the listener to post now, dragging to the left edge asks it to schedule, and a
 * tap while the slider is centred runs executeOnTapOverButton. On the first tap ever, remembered
 * in SharedPreferences, that method asks to show how the button works; after that it dispatches on
 * the current profile group's default action. The button starts disabled until setPostCount
 * receives a positive count, and edge drags reach the listener only once setListener has installed
 * the edge callbacks.
 */
package com.obvara.android.obvara.widgets.postbutton;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;

/**
 * Rectangle that indicate actions can be done between A, B and C areas. eg click between A {
 * Schedule post, B Send Now} C
 */

public class EVPPostButton extends LinearLayout {
    private static final String POST_BUTTON_PREFERENCES = "POST_BUTTON_PREFERENCES";
    private static final String POST_BUTTON_FIRST_TOUCH = "POST_BUTTON_FIRST_TOUCH";
    private boolean firstTouch;
    private SharedPreferences postButtonPreferences;
    private TextView postCountTextView;
    /**
     * Always this; the anonymous listeners pass it so that callbacks receive the button rather
     * than the indicator.
     */
    private EVPPostButton instance;

    private RectangleIndicator rectangleIndicator;

    private boolean enabled;

    private EVPPostButtonListener listener;

    public EVPPostButton(Context context) {
        super(context);
        init(context);
    }

    public EVPPostButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        instance = this;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.obvara_post_button, this);
        rectangleIndicator = (RectangleIndicator) view.findViewById(R.id.indicator);
        rectangleIndicator.setCenterView(view.findViewById(R.id.postCounter));
        rectangleIndicator.setBackgroundView((ImageView) view.findViewById(R.id.postSwitch));
        rectangleIndicator.setLeftSelectedDrawable(getResources().getDrawable(R.drawable.post_switch_schedule));
        rectangleIndicator.setRightSelectedDrawable(getResources().getDrawable(R.drawable.post_switch_arrow));
        rectangleIndicator.setBackgroundDefaultDrawable(getResources().getDrawable(R.drawable.post_switch_selector));

        // A tap counts only when the button is enabled, the slider is within isInCenter's
        // tolerance of the centre and a listener is set.
        rectangleIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enabled) return;
                if (!rectangleIndicator.isInCenter()) return;
                if (listener != null) {
                    executeOnTapOverButton();
                }
            }
        });

        postCountTextView = (TextView) view.findViewById(R.id.postCounter);

        postButtonPreferences = context.getSharedPreferences(POST_BUTTON_PREFERENCES, Context
                .MODE_PRIVATE);
        // A missing key reads as true, so on a fresh install the next tap is treated as the first.
        firstTouch = postButtonPreferences.getBoolean(POST_BUTTON_FIRST_TOUCH, true);
        // Must follow the lookups above: setEnabled uses postCountTextView and the indicator, and
        // the indicator's own setEnabled uses the background view assigned earlier.
        setEnabled(false);
    }

    /**
     * Needs a non-null listener; the click handler checks this before calling, and other callers
     * must check it too.
     */
    public void executeOnTapOverButton() {
        if (isFirstTouch()) {
            setFirstTouch();
            listener.onShouldShowHowButtonWorks(instance);
        } else {
            // The action comes from the current profile's group; PostButtonStates.NONE or any
            // other unmatched value calls no listener method.
            String action = UserProfileManager.getInstance(getContext()).getCurrentProfile().getGroup().getPostButtonDefaultAction();
            switch (action) {
                case PostButtonStates.ASK:
                    //ask what to do and set first touch
                    setFirstTouch();
                    listener.onShouldAskWhatToDo(instance);
                    break;
                case PostButtonStates.POST:
                    //do post and set first touch
                    setFirstTouch();
                    listener.onShouldPostNow(instance);
                    break;
                case PostButtonStates.SCHEDULE:
                    //do schedule and set first touch
                    setFirstTouch();
                    listener.onShouldSchedulePost(instance);
                    break;
            }
        }
    }

    /**
     * Clears the flag in memory and in preferences only once, so later calls skip the write;
     * apply() saves in the background.
     */
    private void setFirstTouch() {
        if (firstTouch) {
            firstTouch = false;
            postButtonPreferences.edit().putBoolean(POST_BUTTON_FIRST_TOUCH, false).apply();
        }
    }

    /**
     * While the cached flag is true it rereads preferences, so a clear made by another instance
     * using the same preferences file is seen; once false it stays false without reading.
     */
    private boolean isFirstTouch() {
        if (firstTouch) {
            firstTouch = postButtonPreferences.getBoolean(POST_BUTTON_FIRST_TOUCH, true);
        }
        return firstTouch;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        rectangleIndicator.setEnabled(enabled);
        postCountTextView.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The edge callbacks capture this parameter, not the field, so each call replaces both of
     * them; passing null leaves edge drags only animating.
     */
    public void setListener(final EVPPostButtonListener listener) {
        this.listener = listener;
        rectangleIndicator.setRightEdgeListener(new OnReachedListener() {
            @Override
            public void onReach(RectangleIndicator indicator) {
                if (listener != null) {
                    listener.onShouldPostNow(instance);
                }
            }
        });

        rectangleIndicator.setLeftEdgeListener(new OnReachedListener() {
            @Override
            public void onReach(RectangleIndicator indicator) {
                if (listener != null) {
                    listener.onShouldSchedulePost(instance);
                }
            }
        });
    }

    /**
     * Shows the count and enables the button only when it is positive; 0 or a negative count
     * disables it.
     */
    public void setPostCount(int postCount) {
        postCountTextView.setText(postCount + "");
        if (postCount > 0) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    /**
     * Animates the slider back to the centre over ANIMATION_DURATION (250) milliseconds; the
     * animation's end restores the centre and background state.
     */
    public void reset() {
        rectangleIndicator.goBackToCenter(RectangleIndicator.ANIMATION_DURATION);
    }

    public interface EVPPostButtonListener {

        public void onShouldPostNow(EVPPostButton postButton);

        public void onShouldSchedulePost(EVPPostButton postButton);

        public void onShouldAskWhatToDo(EVPPostButton postButton);

        public void onShouldShowHowButtonWorks(EVPPostButton postButton);

    }

    /**
     * Values compared with the group's default post button action; executeOnTapOverButton handles
     * ASK, POST and SCHEDULE, and NONE matches no case.
     */
    public static interface PostButtonStates {
        String NONE = "none";
        String ASK = "ask";
        String POST = "post";
        String SCHEDULE = "schedule";
    }
}
