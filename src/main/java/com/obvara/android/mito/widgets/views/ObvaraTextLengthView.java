/*
 * Character counter for text being composed. Callers pass in the current length, and the view
 * shows either that length or the characters left against a limit, turning red once the limit is
 * passed. With short-tweet mode on, the counter counts up, and a click on its root toggles between
 * the number and an image shown in its place. mVisibilityCount records which of the two the next
 * toggle shows.
 */
package com.obvara.android.mito.widgets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.mito.R;

public class ObvaraTextLengthView extends RelativeLayout implements View.OnClickListener {
    private View mView;
    private TextView mCountTextView;
    private ImageView mInfinitImageView;
    private int mRedColor;
    private int mBlackColor;

    /**
     * Until setMaxText is called the limit is Integer.MAX_VALUE, so a count that goes up never
     * turns red.
     */
    private int mMaxLimit = Integer.MAX_VALUE;
    private boolean mIncrementalDirection;
    private boolean mVisibilityCount;
    private boolean mIsActiveShortTweets;

    public ObvaraTextLengthView(Context context) {
        this(context, null);
    }

    public ObvaraTextLengthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObvaraTextLengthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.obvara_text_lenght_view,
                this, true);
        mCountTextView = (TextView) mView.findViewById(R.id.postLengthMark);
        mInfinitImageView = (ImageView) mView.findViewById(R.id.infinitPostLengthMark);

        mRedColor = getResources().getColor(R.color.red);
        mBlackColor = getResources().getColor(R.color.black);
        mCountTextView.setTextColor(mBlackColor);

        mView.findViewById(R.id.countRoot).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mIsActiveShortTweets){
            setVisibilityCount(mVisibilityCount);
        }
    }

    public void setMaxText(int maxCharacters) {
        mMaxLimit = maxCharacters;
    }

    /**
     * Example with a limit of 140 and a length of 150: counting up shows 150 and counting down
     * shows -10, both in red. At exactly 140 both stay black.
     */
    public void setTextCount(int editTextLenght) {
        if (mIncrementalDirection){
            if (editTextLenght > mMaxLimit) {
                mCountTextView.setTextColor(mRedColor);
            } else {
                mCountTextView.setTextColor(mBlackColor);
            }
            mCountTextView.setText(String.valueOf(editTextLenght));
        }else {
            if (mMaxLimit - editTextLenght < 0) {
                mCountTextView.setTextColor(mRedColor);
            } else {
                mCountTextView.setTextColor(mBlackColor);
            }
            mCountTextView.setText(String.valueOf(mMaxLimit - editTextLenght));
        }
    }

    private void setVisibilityCount(boolean visibilityCount) {
        if (visibilityCount){
            mCountTextView.setVisibility(View.INVISIBLE);
            mInfinitImageView.setVisibility(View.VISIBLE);
        }else{
            mCountTextView.setVisibility(View.VISIBLE);
            mInfinitImageView.setVisibility(View.INVISIBLE);
        }
        // Stores the opposite of what was just applied, so passing mVisibilityCount back on the
        // next click flips the display. A value of true shows the image and stores false, and the
        // next click then shows the number and stores true.
        mVisibilityCount = ! visibilityCount;
    }

    public void setCountDirectionIncremental(boolean incremental) {
        mIncrementalDirection = incremental;
    }

    /**
     * Only the first call after enabling short-tweet mode is sure to show the image, since each
     * call with true stores false.
     */
    public void showInfinitDrawableIfEnable() {
        setVisibilityCount(mIsActiveShortTweets);
    }

    /**
     * Short-tweet mode also sets the count direction: on counts up, off counts down.
     */
    public void setActiveShortTweets(boolean isActiveShortTweets) {
        mIsActiveShortTweets = isActiveShortTweets;
        setCountDirectionIncremental(mIsActiveShortTweets);
    }
}
