/*
 * A LinearLayout that shows one child, the content, either at a collapsed height or at its full
 * height, and animates between the two. The constructor reads the sizes, duration, default state,
 * trigger icons and the two child ids from styled attributes. onFinishInflate finds both children
 * and applies the starting height, and onMeasure measures the content to learn its full height.
 * onDraw reapplies the height that matches mExpanded. A click on the trigger child, or a call to
 * open or collapse, runs toogleState, which swaps the icon, tells the listener, starts a height
 * animation and flips mExpanded.
 */
package com.obvara.android.mito.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.mito.R;

public class ExpandablePanel extends LinearLayout {

	private final Drawable expandDrawable;
	private final Drawable collapseDrawable;

	private View mContent;
	private View mTrigger;

	private final int mTriggerId;
	private final int mContentId;
	/**
	 * Zero means no fixed expanded height, so onMeasure falls back to the content's measured
	 * height.
	 */
	private final int mExpandedHeight;

	private boolean mExpanded = false;

	private int mCollapsedHeight = 0;
	/**
	 * This is the full content height, rewritten on every onMeasure and 0 until the first one.
	 */
	private int mContentHeight = 0;
	private int mAnimationDuration = 0;

	private boolean mIsOpenByDefault;

	/**
	 * It starts as a no-op so toogleState can call it without a null check.
	 */
	private OnExpandListener mListener = new DefaultOnExpandListener();

	private class PanelToggler implements OnClickListener {
		@Override
		public void onClick(View v) {
			toogleState();
		}
	}

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	/**
	 * Throws when the content id attribute is absent; a trigger id of 0 is not rejected here.
	 */
	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Every attribute is read before recycle() at the end, because reading a recycled array is
		// not allowed.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);

		// Get the user-specified collapsed height, if any.
		mCollapsedHeight = (int) styledAttributes.getDimension(2, 0.0f);

		mExpandedHeight = (int) styledAttributes.getDimension(3, 0.0f);

		// Get the user-specified animation duration, if any.
		mAnimationDuration = styledAttributes.getInteger(5, 200);

		// Is the content visible by default?
		mIsOpenByDefault = styledAttributes.getBoolean(4, false);

		// Get the drawables shown on the handle, if any.
		expandDrawable = styledAttributes.getDrawable(6);
		collapseDrawable = styledAttributes.getDrawable(7);

		// Get the content and trigger view ids.
		int contentId = styledAttributes.getResourceId(1, 0);
		int handleId = styledAttributes.getResourceId(0, 0);

		if (contentId == 0) {
			throw new IllegalArgumentException(
					"The content attribute is required and must refer to a valid child.");
		}

		mTriggerId = handleId;
		mContentId = contentId;

		styledAttributes.recycle();
	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	public void setCollapsedHeight(int collapsedHeight) {
		this.mCollapsedHeight = collapsedHeight;
	}

	public void setAnimationDuration(int animationDuration) {
		this.mAnimationDuration = animationDuration;
	}

	/**
	 * Each draw forces the content height to match mExpanded, which picks up a mContentHeight
	 * changed by the latest measure.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		if (mExpanded) {
			lp.height = mContentHeight;
		} else {
			lp.height = mCollapsedHeight;
		}
		mContent.setLayoutParams(lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// mTrigger may be null; every later use checks for that.
		mTrigger = findViewById(mTriggerId);

		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException(
					"The content attribute must refer to an existing child.");
		}

		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		if (mIsOpenByDefault) {
			// onMeasure has not run yet, so mContentHeight is still 0 here; later onDraw calls use
			// the measured value.
			lp.height = mContentHeight;
			mExpanded = true;
		} else {
			lp.height = mCollapsedHeight;
		}

		// When both icons are set the trigger must be a TextView, or the cast throws
		// ClassCastException.
		if (mTrigger != null && expandDrawable != null
				&& collapseDrawable != null) {
			if (mExpanded) {
				((TextView) mTrigger).setCompoundDrawablesWithIntrinsicBounds(
						null, null, collapseDrawable, null);
			} else {
				((TextView) mTrigger).setCompoundDrawablesWithIntrinsicBounds(
						null, null, expandDrawable, null);
			}
		}
		mContent.setLayoutParams(lp);
		if (mTrigger != null) {
			mTrigger.setOnClickListener(new PanelToggler());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A height spec of 0 is UNSPECIFIED mode, so the content reports its natural height,
		// unbounded by the panel.
		mContent.measure(widthMeasureSpec, 0);
		mContentHeight = (mExpandedHeight == 0) ? mContent.getMeasuredHeight()
				: mExpandedHeight;
		if (mTrigger != null) {
			// The trigger is hidden when the content is shorter than the collapsed height; for
			// example, content of 80 with a collapsed height of 120 hides it.
			if (mContentHeight < mCollapsedHeight) {
				mTrigger.setVisibility(GONE);
			} else {
				mTrigger.setVisibility(VISIBLE);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Chooses the animation direction from mExpanded before flipping it at the end; open and
	 * collapse guard the call so it only moves toward the requested state.
	 */
	private void toogleState() {
		Animation a;
		if (mExpanded) {
			a = new ExpandAnimation(mContentHeight, mCollapsedHeight);
			if (mTrigger != null && expandDrawable != null) {
				((TextView) mTrigger).setCompoundDrawablesWithIntrinsicBounds(
						null, null, expandDrawable, null);
			}
			// Listeners are told only when a trigger exists, so a trigger-less panel moved by open
			// or collapse sends no callbacks.
			if (mTrigger != null) {
				mListener.onCollapse(mTrigger, mContent);
			}
		} else {
			a = new ExpandAnimation(mCollapsedHeight, mContentHeight);
			if (mTrigger != null && collapseDrawable != null) {
				((TextView) mTrigger).setCompoundDrawablesWithIntrinsicBounds(
						null, null, collapseDrawable, null);
			}
			if (mTrigger != null) {
				mListener.onExpand(mTrigger, mContent);
			}
		}
		a.setDuration(mAnimationDuration);
		mContent.startAnimation(a);
		// The flag flips at once, not when the animation ends, so isExpanded reports the target
		// state while animating.
		mExpanded = !mExpanded;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void open() {
		if (!mExpanded) {
			toogleState();
		}
	}

	public void collapse() {
		if (mExpanded) {
			toogleState();
		}
	}

	/**
	 * Sets the content height as start plus delta times interpolatedTime; for example, start 100,
	 * end 300 and time 0.25 give 100 + 200 × 0.25 = 150, with casts truncating.
	 */
	private class ExpandAnimation extends Animation {
		private final int mStartHeight;
		private final int mDeltaHeight;

		public ExpandAnimation(int startHeight, int endHeight) {
			mStartHeight = startHeight;
			mDeltaHeight = endHeight - startHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mContent.setLayoutParams(lp);
		}

		/**
		 * Returns true because applyTransformation resizes the content by changing its layout
		 * height.
		 */
		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * toogleState calls it with the trigger and content views before the animation starts.
	 */
	public interface OnExpandListener {
		public void onExpand(View handle, View content);

		public void onCollapse(View handle, View content);
	}

	private class DefaultOnExpandListener implements OnExpandListener {

		@Override
		public void onExpand(View handle, View content) {

		}

		@Override
		public void onCollapse(View handle, View content) {

		}
	}
}
