/*
 * Draws a filled rectangle that the user drags sideways; released within OFFSET pixels of either
 * edge, it animates to the nearest edge and fires the matching edge listener, otherwise it
 * animates back to the centre. Its position is the startX of one RectangleArea, which onLayout
 * rebuilds, onTouchEvent moves, onDraw paints and the animation end handlers reset to centerX. It
 * also drives a centre view, selected while the rectangle is near the centre, and a background
 * ImageView whose drawable switches between left, right and default. onLayout must run before
 * drawing or touches, and the background view must be set before setEnabled or the first draw.
 */
package com.obvara.android.obvara.widgets.postbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.obvara.android.obvara.R;

public class RectangleIndicator extends View {
    public static final int ANIMATION_DURATION = 250;
    /**
     * Static: every instance shares this, and the last instance to init sets it.
     */
    public static int rectangleWidth;
    /**
     * Width of this view in pixels, set in onLayout; it is the right limit for dragging and
     * snapping.
     */
    private int rightEdge;
    /**
     * Distance in pixels from either edge within which a drag selects that side.
     */
    private static final int OFFSET = 40;
    /**
     * Maps the id of the pointer at ACTION_DOWN to the area it grabbed; the only area ever stored
     * is rectangleArea.
     */
    private SparseArray<RectangleArea> mRectanglePointer = new SparseArray<>();
    private Paint circlePaint;
    private RectangleArea rectangleArea;

    private OnReachedListener leftEdgeListener;
    private OnReachedListener rightEdgeListener;
    private View centerView;

    private ImageView backgroundView;
    private Drawable backgroundDefaultDrawable;
    private Drawable leftSelectedDrawable;
    /**
     * Set by any ACTION_MOVE and cleared only when goBackToCenter's animation ends; while it is
     * false, ACTION_UP and ACTION_CANCEL start no animation and a plain tap is left to the click
     * listener.
     */
    private boolean isMoving;
    private int centerX;
    /**
     * Drag offsets are measured from this point and added to centerX, not to the current position:
     * with centerX 120, a down at 150 and a move to 200 give startX 170.
     */
    private int initialDownX;
    private Drawable rightSelectedDrawable;

    public RectangleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RectangleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        backgroundView.setEnabled(enabled);
    }

    private void init() {
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.blue_indicator));
        circlePaint.setStrokeWidth(5);
        circlePaint.setStyle(Paint.Style.FILL);
        // Runs in every instance's init and truncates the dimension resource to whole pixels.
        rectangleWidth = (int)getResources().getDimension(R.dimen.indicator_width);
    }

    /**
     * Starts the snap animation and then calls the listener at once, without waiting for the
     * animation to end.
     */
    private void onLeftEdgeRiched() {
        goToNearestEdge();
        if (leftEdgeListener != null) {
            leftEdgeListener.onReach(this);
        }
    }

    private void onRightEdgeRiched() {

        goToNearestEdge();
        if (rightEdgeListener != null) {
            rightEdgeListener.onReach(this);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw rectangles
        float startX = rectangleArea.startX;

        if (isEnabled()) {
            circlePaint.setColor(getResources().getColor(R.color.blue_indicator));
        } else {
            circlePaint.setColor(getResources().getColor(android.R.color.darker_gray));
        }

        // Exact equality holds while the rectangle rests at the centre, including right after
        // goToNearestEdge's end handler resets startX; in that case the centre state is reapplied
        // and a 1 ms goBackToCenter runs, whose end handler clears isMoving.
        if (rectangleArea.startX == centerX) {
            if (!centerView.isSelected()) {
                centerView.setSelected(true);
            }
            if (!backgroundView.getDrawable().equals(backgroundDefaultDrawable)) {
                backgroundView.setImageDrawable(backgroundDefaultDrawable);
            }
            goBackToCenter(1);
        }
        // The rectangle spans vertically from 0 to heigth, the bottom value onLayout received.
        canvas.drawRect(
                startX,
                0,
                startX + rectangleArea.width,
                rectangleArea.heigth,
                circlePaint
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        RectangleArea area;

        // While disabled, drags are ignored and only the base handling runs.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();

        switch (action) {
            case (MotionEvent.ACTION_DOWN):
                returnValue = true;
                int eventX = (int) event.getX(0);
                area = getTouchedArea(eventX);
                if (area != null) {
                    mRectanglePointer.put(event.getPointerId(0), area);
                    initialDownX = eventX;
                }
                invalidate();
                break;
            case (MotionEvent.ACTION_MOVE):
                returnValue = true;
                isMoving = true;
                // Only the pointer at index 0 is tracked; any other finger has no effect.
                int pointerId = event.getPointerId(0);
                eventX = (int) event.getX(0);
                area = mRectanglePointer.get(pointerId);
                if (eventX > 0 && eventX < rightEdge && area != null) {
                    area.startX = (int) ((double) (eventX - initialDownX)) + centerX;
                    // Clamps startX to the range 0 through rightEdge minus rectangleWidth: with
                    // rightEdge 300 and width 60, a down at 150 and a move to 280 give 250, which
                    // is clamped to 240.
                    if (area.startX > rightEdge - rectangleWidth) {
                        area.startX = rightEdge - rectangleWidth;
                    }

                    if (area.startX < 0) {
                        area.startX = 0;
                    }
                    if (centerView != null) {
                        // The centre view stays selected while startX is within half a rectangle
                        // width of centerX, which is [90, 150) for centerX 120 and width 60.
                        if (rectangleArea.startX < centerX + rectangleWidth / 2 && rectangleArea.startX >= centerX - rectangleWidth / 2) {
                            if (!centerView.isSelected()) {
                                centerView.setSelected(true);
                            }
                        } else {
                            if (centerView.isSelected()) {
                                centerView.setSelected(false);
                            }
                        }
                    }

                    if (backgroundView != null) {
                        // Uses the same thresholds as ACTION_UP: with rightEdge 300, width 60 and
                        // OFFSET 40, a startX below 40 shows the left drawable and a startX of 200
                        // or more shows the right one.
                        if (rectangleArea.startX < OFFSET) {
                            if (!backgroundView.getDrawable().equals(leftSelectedDrawable)) {
                                backgroundView.setImageDrawable(leftSelectedDrawable);
                            }
                        } else if (rightEdge - (rectangleArea.startX + rectangleWidth) <= OFFSET) {
                            if (!backgroundView.getDrawable().equals(rightSelectedDrawable)) {
                                backgroundView.setImageDrawable(rightSelectedDrawable);
                            }
                        } else {
                            if (!backgroundView.getDrawable().equals(backgroundDefaultDrawable)) {
                                backgroundView.setImageDrawable(backgroundDefaultDrawable);
                            }
                        }
                    }

                }
                invalidate();
                break;

            case (MotionEvent.ACTION_UP):
                returnValue = true;
                // Only a drag snaps; the side depends on where the rectangle was last moved, not
                // on the position of the release.
                if (isMoving) {
                    if (rectangleArea.startX < OFFSET) {
                        onLeftEdgeRiched();
                    } else if (rightEdge - (rectangleArea.startX + rectangleWidth) <= OFFSET) {
                        onRightEdgeRiched();
                    } else {
                        goBackToCenter(ANIMATION_DURATION);
                    }
                }
                break;

            case (MotionEvent.ACTION_CANCEL):
                returnValue = true;
                if (isMoving) {
                    goBackToCenter(ANIMATION_DURATION);
                }
                break;
        }
        // Always true for the four handled actions; super still runs so that taps reach the click
        // listener.
        return super.onTouchEvent(event) || returnValue;
    }

    /**
     * Moves the rectangle visually to the edge on its side of centerX: startX 30 gives a delta of
     * -30, and with rightEdge 300 and width 60 startX 220 gives 20. fillAfter keeps it drawn there
     * until the end handler resets startX, after which onDraw takes the centring path.
     */
    private void goToNearestEdge() {
        float delta;
        if (rectangleArea.startX < centerX) {
            delta = -rectangleArea.startX;
        } else {
            delta = rightEdge - rectangleArea.startX - rectangleArea.width;
        }
        TranslateAnimation ta = new TranslateAnimation(0, delta, 0, 0);
        ta.setDuration(ANIMATION_DURATION);
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rectangleArea.startX = centerX;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(ta);
    }

    /**
     * Slides the rectangle by centerX minus startX, for example -50 from startX 170 with centerX
     * 120; the end handler then commits startX to centerX, clears isMoving and restores the centre
     * and background views.
     */
    public void goBackToCenter(long duration) {

        float delta = centerX - rectangleArea.startX;
        TranslateAnimation ta = new TranslateAnimation(0, delta, 0, 0);
        ta.setDuration(duration);
        ta.setFillBefore(true);
        ta.setFillEnabled(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rectangleArea.startX = centerX;
                isMoving = false;
                invalidate();
                if (centerView != null) {
                    centerView.setSelected(true);
                }

                if (backgroundView != null) {
                    backgroundView.setImageDrawable(backgroundDefaultDrawable);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(ta);
    }

    /**
     * Any x strictly inside the view grabs the single rectangle, wherever it is currently drawn.
     */
    private RectangleArea getTouchedArea(int x) {
        return (x > 0 && rightEdge > x) ? rectangleArea : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // rightEdge is the view's own width, whatever its left offset in the parent.
        // Width 300 and rectangle width 60 give centerX 120. Each layout rebuilds rectangleArea,
        // dropping any drag position.
        rightEdge = right - left;
        centerX = (rightEdge - rectangleWidth) / 2;
        // heigth takes the bottom coordinate in the parent, not the view's height.
        rectangleArea = new RectangleArea(centerX, bottom, rectangleWidth);
    }

    public void setLeftEdgeListener(OnReachedListener leftEdgeListener) {
        this.leftEdgeListener = leftEdgeListener;
    }

    public void setRightEdgeListener(OnReachedListener rightEdgeListener) {
        this.rightEdgeListener = rightEdgeListener;
    }

    private static class RectangleArea {
        int startX;
        int heigth;
        int width;

        RectangleArea(int startX, int heigth, int width) {
            this.startX = startX;
            this.heigth = heigth;
            this.width = width;
        }
    }

    /**
     * Marks the view selected at once, matching the rectangle's resting place at the centre.
     */
    public void setCenterView(View centerView) {
        this.centerView = centerView;
        centerView.setSelected(true);
    }

    public void setBackgroundView(ImageView backgroundView) {
        this.backgroundView = backgroundView;
    }

    public void setRightSelectedDrawable(Drawable rightSelectedDrawable) {
        this.rightSelectedDrawable = rightSelectedDrawable;
    }

    public void setLeftSelectedDrawable(Drawable leftSelectedDrawable) {
        this.leftSelectedDrawable = leftSelectedDrawable;
    }

    public void setBackgroundDefaultDrawable(Drawable backgroundDefaultDrawable) {
        this.backgroundDefaultDrawable = backgroundDefaultDrawable;
    }

    public boolean isInCenter() {
        // A squared distance under 200 means startX is at most 14 pixels from centerX, since 14
        // squared is 196 and 15 squared is 225.
        return (rectangleArea.startX - centerX) * (rectangleArea.startX - centerX) < 10 * 20;
    }
}
