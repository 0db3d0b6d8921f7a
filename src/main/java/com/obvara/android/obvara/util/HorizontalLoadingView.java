package com.obvara.android.obvara.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obvara.android.obvara.R;

/**
 * Indeterminate horizontal loading bar, border pixels wide: a segment a third as wide runs from
 * left to right once a second, over and over, while the view is shown.
 */
public class HorizontalLoadingView extends View {

    private static final long PERIOD_MS = 1000;
    private final int border;
    private final Paint paint = new Paint();

    public HorizontalLoadingView(Context context, int border) {
        super(context);
        this.border = border;
        paint.setColor(ContextCompat.getColor(context, R.color.bluetheme_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(border, (int) MitoUtils.dipToPixels(getContext(), 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float segment = border / 3f;
        float progress = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        float left = progress * (border + segment) - segment;
        canvas.drawRect(left, 0, left + segment, getHeight(), paint);
        postInvalidateOnAnimation();
    }
}
