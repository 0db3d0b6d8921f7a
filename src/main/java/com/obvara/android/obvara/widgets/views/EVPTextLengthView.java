/*
 * Shows how long a text is, either as characters remaining against a limit or as a running count,
 * with an infinity image as an alternative display. setActiveShortTweets switches between the two
 * modes. When it is active, the count climbs with no practical limit, and a click on the count
 * area toggles between the number and the image. When it is inactive, the count falls from 280 and
 * turns red once the text passes that limit.
 */
package com.obvara.android.obvara.widgets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.android.obvara.R;

public class EVPTextLengthView extends RelativeLayout implements View.OnClickListener {

    private View mView;
    private TextView mCountTextView;
    private ImageView mInfinitImageView;
    private int mRedColor;
    private int mBlackColor;
    /**
     * Starts at 280 and is set back to 280 whenever short tweets are turned off.
     */
    private int mMaxLimit = 280;
    private boolean mIncrementalDirection;

    public EVPTextLengthView(Context context) {
        this(context, null);
    }

    public EVPTextLengthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EVPTextLengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mView = LayoutInflater.from(context).inflate(R.layout.obvara_text_lenght_view, this, true);
        mCountTextView = (TextView) mView.findViewById(R.id.postLengthMark);
        mInfinitImageView = (ImageView) mView.findViewById(R.id.infinitPostLengthMark);
        mRedColor = getResources().getColor(R.color.red);
        mBlackColor = getResources().getColor(R.color.black);
        mCountTextView.setTextColor(mBlackColor);

        // Clicks are taken on the countRoot container, not on this view itself.
        mView.findViewById(R.id.countRoot).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Passing the stored flag back in toggles the display, because setVisibilityCount stores
        // the inverse of its argument.
        if (mIsActiveShortTweets){
            setVisibilityCount(mVisibilityCount);
        }

    }

    public void setMaxText(int maxLimit) {
        mMaxLimit = maxLimit;
    }

    /**
     * Example with the limit at 280 and counting down: 300 characters show -20 in red, and 250
     * show 30 in black. In incremental mode the number is the count itself; with the limit at
     * Integer.MAX_VALUE no int count exceeds it, so the text stays black.
     */
    public void setTextCount(int textCount) {
        if (mIncrementalDirection) {
            if (textCount > mMaxLimit) {
                mCountTextView.setTextColor(mRedColor);
            } else {
                mCountTextView.setTextColor(mBlackColor);
            }
            mCountTextView.setText(String.valueOf(textCount));
        } else {
            if ((mMaxLimit - textCount) < 0) {
                mCountTextView.setTextColor(mRedColor);
            } else {
                mCountTextView.setTextColor(mBlackColor);
            }
            mCountTextView.setText(String.valueOf(mMaxLimit - textCount));
        }
    }

    private boolean mIsActiveShortTweets;
    /**
     * Holds the argument for the next toggle, which is always the opposite of what was last
     * applied.
     */
    private boolean mVisibilityCount;

    /**
     * True shows the infinity image and hides the number, and false does the reverse. INVISIBLE
     * rather than GONE keeps the hidden view's space, so the layout does not shift.
     */
    private void setVisibilityCount(boolean visibilityCount) {
        if (visibilityCount) {
            mCountTextView.setVisibility(INVISIBLE);
            mInfinitImageView.setVisibility(VISIBLE);
        } else {
            mCountTextView.setVisibility(VISIBLE);
            mInfinitImageView.setVisibility(INVISIBLE);
        }
        mVisibilityCount = !visibilityCount;
    }

    public void setCountDirectionIncremental(boolean incrementalDirection) {
        mIncrementalDirection = incrementalDirection;
    }

    private void setInfinitDrawableState() {
        setVisibilityCount(mIsActiveShortTweets);
    }

    /**
     * Turning this on starts with the infinity image shown and mVisibilityCount false, so the
     * first click reveals the number. Turning it off shows the number, counts down and restores
     * the 280 limit.
     */
    public void setActiveShortTweets(boolean value) {
        mIsActiveShortTweets = value;
        setCountDirectionIncremental(mIsActiveShortTweets);
        setInfinitDrawableState();
        if (mIsActiveShortTweets) {
            setMaxText(Integer.MAX_VALUE);
        } else {
            setMaxText(280);
        }
    }

}
