/*
 * A linear layout that resizes one required content child between a collapsed and an expanded
 * height, either by dragging or through open and collapse. The constructor reads heights,
 * duration, default state, touch dragging and child ids from styled attributes. onFinishInflate
 * then finds the children and sets the content's starting height. State lives only in the
 * content's layout-params height, which touch handling, toggleState, the animation and isExpanded
 * all read or write. An optional trigger child is hidden while the content is taller than the
 * collapsed height, and the listener is told of each toggle.
 */
package com.obvara.android.obvara.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.util.ViewUtils;

/**
 * A pane that contains a {@link View} that can be expanded
 * or collapsed using a touch gesture or a call to
 * {@link #toggleState()}.
 * <p/>
 * <p/>
 * This class expects its child {@link View}s to be set as
 * attributes as follows:<br/>
 * <em>collapsedHeight</em>: the smallest visible height of the content pane.<br/>
 * <em>animationDuration</em>: the duration (in ms) to be used when animating the opening/closing of the pane.
 */
public class MitoExpandablePanel extends LinearLayout {

    private final int mTriggerId;
    private final int mContentId;
    /**
     * The finger's y and the content height at ACTION_DOWN; a drag is measured from these.
     */
    private int initialDownY;
    private int initialHeight;

    private View mTrigger;
    private View mContent;
    private int mCollapsedHeight = 0;
    /**
     * A value of 0 makes toggleState expand to the content's measured natural height.
     */
    private int mExpandedHeight;
    private int mAnimationDuration = 0;
    private final boolean mTouchEnabled;
    private boolean mIsOpenByDefault;
    private boolean hideIsDone = false;
    private OnExpandListener mListener = new DefaultOnExpandListener();

    public MitoExpandablePanel(Context context) {
        this(context, null);
    }

    public MitoExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into this styleable array, so each index must match the
        // position of the attribute declared for the field it fills.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MitoExpandablePanel, 0, 0);

        // obtain collapsed height
        mCollapsedHeight = (int) a.getDimension(1, 0);
        mExpandedHeight = (int) a.getDimension(3, 0);
        // When the attribute is absent, the duration defaults to 300 ms, replacing the field's
        // initial 0.
        mAnimationDuration = a.getInteger(0, 300);

        mIsOpenByDefault = a.getBoolean(4, false);

        mTouchEnabled = a.getBoolean(5, false);

        int triggerId = a.getResourceId(6, 0);

        int contentId = a
                .getResourceId(2, 0);

        // Only the content id is required. A trigger id of 0 is accepted, and mTrigger is
        // null-checked wherever it is used.
        if (contentId == 0) {
            throw new IllegalArgumentException(
                    "The content attribute is required and must refer"
                            + " to a valid child.");
        }

        mTriggerId = triggerId;
        mContentId = contentId;

        a.recycle();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    /**
     * Defines the panel's height when collapsed.<br/>
     * It's best to define heights, pixel values and sizes in general, in the
     * 'values/dimensions.xml' file.
     *
     * @param height the collapsed (visible) height of the panel in pixels
     */
    public void setCollapsedHeight(int height) {
        mCollapsedHeight = height;
    }

    /**
     * Defines the duration of the animation when transitioning
     * between expanded and collapsed states.
     *
     * @param duration Duration of the animation, in millisecond, for the
     *                 transition when expanding or collapsing the panel.
     */
    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This relies on mContent, which is set in onFinishInflate.
        final ViewGroup.LayoutParams params = mContent.getLayoutParams();
        boolean stopPropagation = false;
        final int y = (int) event.getY(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = y;
                initialHeight = params.height;
                invalidate();
                stopPropagation = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchEnabled) {
                    int delta = ((int) event.getY(0) - initialDownY);
                    // The new height is the starting height plus the drag distance, then clamped
                    // to the expanded height and after that raised to the collapsed height.
                    // Example: collapsed 40, expanded 300, start 40: a 100 px drag gives 140, and
                    // a 400 px drag gives 300.
                    params.height = initialHeight + delta;
                    if (!hideIsDone && params.height > 0) {
                        ViewUtils.hideKeyboard(getContext(), mContent);
                    }
                    if (params.height > mExpandedHeight) {
                        params.height = mExpandedHeight;
                    }
                    if (params.height < mCollapsedHeight) {
                        params.height = mCollapsedHeight;
                    }
                    mContent.setLayoutParams(params);
                    invalidate();
                    stopPropagation = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                int currentHeight = params.height;
                // Toggles after a drag that stopped between the two limits (when the down y was
                // not 0), or after a tap lifted at the same y. Example: a drag left at 140 with
                // expanded height 300 collapses, because 140 is below 150.
                if (mTouchEnabled && ((currentHeight != mExpandedHeight && currentHeight != mCollapsedHeight && initialDownY != 0)
                        || y == initialDownY)) {
                    toggleState();
                }
                invalidate();
                stopPropagation = true;
                break;
        }
        // Down, move and up all report the event as consumed, so the panel keeps receiving the
        // gesture. Other actions return the superclass result.
        return super.onTouchEvent(event) || stopPropagation;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mTrigger = findViewById(mTriggerId);
        this.mContent = findViewById(mContentId);

        if (mContent == null) {
            throw new IllegalArgumentException(
                    "The content attribute must refer to an"
                            + " existing child.");
        }

        // Sets the starting height before the first layout, so isExpanded, open and collapse see
        // one of the two limits.
        final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
        if (mIsOpenByDefault) {
            lp.height = mExpandedHeight;
        } else {
            lp.height = mCollapsedHeight;
        }
        mContent.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified height lets the content measure its full natural height, which
        // toggleState uses when mExpandedHeight is 0.
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        final ViewGroup.LayoutParams params = mContent.getLayoutParams();
        final int height = params.height;
        if (mTrigger != null) {
            // The trigger shows only at or below the collapsed height, and this is rechecked on
            // every measure pass.
            if (height > mCollapsedHeight) {
                mTrigger.setVisibility(GONE);
            } else {
                mTrigger.setVisibility(VISIBLE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void toggleState() {
        final ViewGroup.LayoutParams params = mContent.getLayoutParams();
        Animation a;
        int start = params.height;

        int expandedHeight = mExpandedHeight == 0 ? mContent.getMeasuredHeight() : mExpandedHeight;
        // Collapses when the content is at full height, or below half of it but not already
        // collapsed; otherwise it expands. Example: with collapsed 40 and full 300, the heights
        // 300 and 100 collapse, while 40 and 200 expand.
        if (params.height == expandedHeight || (params.height < expandedHeight / 2 && params.height != mCollapsedHeight)) {
            // The final height is written to the params at once, and the animation then rewrites
            // it each frame from its own start.
            params.height = mCollapsedHeight;
            a = new ExpandAnimation(start, params.height);
        } else {
            if (mExpandedHeight == 0) {
                params.height = mContent.getMeasuredHeight();
            } else {
                params.height = mExpandedHeight;
            }
            // The expand animation starts from the collapsed height, not from the current height.
            a = new ExpandAnimation(mCollapsedHeight, params.height);
        }
        a.setDuration(mAnimationDuration);
        mContent.startAnimation(a);

        if (mTrigger != null) {
            // Reports onCollapse only when the starting height equals mExpandedHeight, and
            // onExpand otherwise. No listener call is made without a trigger child.
            if (start == mExpandedHeight) {
                mListener.onCollapse(mTrigger, mContent);
            } else {
                mListener.onExpand(mTrigger, mContent);
            }
        }
    }

    /**
     * Checks if the panel is expanded.
     *
     * @return true if the panel is expanded.
     */
    public boolean isExpanded() {
        // True only at exactly mExpandedHeight, so a height left partway by dragging counts as not
        // expanded.
        return mContent.getLayoutParams().height == mExpandedHeight;
    }

    /**
     * Opens the panel.
     */
    public void open() {
        // Acts only when the content height is exactly the collapsed height.
        if (mContent.getLayoutParams().height == mCollapsedHeight) {
            toggleState();
        }
    }

    /**
     * Collapses the panel.
     */
    public void collapse() {
        // Acts only at exactly the expanded height; any other height is left unchanged.
        if (mContent.getLayoutParams().height == mExpandedHeight) {
            toggleState();
        }
    }

    /**
     * Custom Animation to handle resizing of the panel.
     */
    private class ExpandAnimation extends Animation {
        private final int mStartHeight;
        private final int mDeltaHeight;

        public ExpandAnimation(int start, int end) {
            mStartHeight = start;
            // Stores the signed change so one class handles both directions.
            mDeltaHeight = end - start;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final ViewGroup.LayoutParams params = mContent.getLayoutParams();
            // The height is interpolated linearly from start to end. Example: from 300 to 40,
            // delta is -260, so at time 0.5 the height is 170.
            params.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            mContent.setLayoutParams(params);
        }

        @Override
        public boolean willChangeBounds() {
            // This tells the animation framework that the view's bounds change, so layout follows
            // each frame.
            return true;
        }
    }

    /**
     * A no-op default, so toggleState can call mListener when no listener has been set.
     */
    private class DefaultOnExpandListener implements OnExpandListener {
        @Override
        public void onCollapse(View v, View c) {
        }

        @Override
        public void onExpand(View v, View c) {
        }
    }

    public interface OnExpandListener {
        public void onCollapse(View v, View c);

        public void onExpand(View v, View c);
    }

    public int getExpandedHeight() {
        return mExpandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        // Setting this to 0 makes toggleState fall back to the content's measured height.
        this.mExpandedHeight = expandedHeight;
    }
}
