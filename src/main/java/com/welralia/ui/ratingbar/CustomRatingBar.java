/*
 * Draws five star paths side by side, fills the first mSelectNumber of them, and turns touches
 * into star values for the listener. A touch never changes the shown number by itself; the view
 * repaints only when setSelectedNumber is called.
 */
package com.welralia.ui.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.g925.R;

/**
 * A row of five stars showing the selected number as filled stars. With a listener set, touching
 * the row reports the touched star (1..5); the listener decides what to keep through
 * setSelectedNumber. Without one the bar only shows its number.
 */
public class CustomRatingBar extends View {
    private static final int STAR_COUNT = 5;

    public interface OnStarChangeListener {
        /** v: the touched star value (1..5); selectNumSmall: the same, as a whole number. */
        void OnStarChanged(float v, int selectNumSmall);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private int mSelectNumber;
    private OnStarChangeListener mListener;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        mListener = listener;
    }

    public void setSelectedNumber(int number) {
        mSelectNumber = number;
        invalidate();
    }

    /** The number last set; 0 until one is. */
    public int getSelectNumber() {
        return mSelectNumber;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 18 dp per star with five in a row, so at density 2.0 that is 180 by 36 px
        // unless the parent's spec overrides it.
        int star = (int) (18 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STAR_COUNT, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || !isEnabled()) {
            // Without a listener, or when the view is disabled, the touch is not consumed and
            // passes on to the parent.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float cell = getWidth() / (float) STAR_COUNT;
            // Picks the star from the touch x. A width of 180 gives cells of 36, so x = 50 rounds
            // up to star 2. x = 0 gives 0 and is raised to 1, and a drag past either end stays at
            // 1 or 5.
            int star = Math.max(1, Math.min(STAR_COUNT, (int) Math.ceil(event.getX() / cell)));
            mListener.OnStarChanged(star, star);
        }
        // Once a listener is set, every action is consumed, so the move events of a drag keep
        // arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        // Each star fits within its cell and within the height, with a 10% margin.
        float radius = Math.min(cell, getHeight()) / 2f * 0.9f;
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(cell * i + cell / 2f, getHeight() / 2f, radius);
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    i < mSelectNumber ? R.color.welralia_accent : R.color.welralia_line));
            canvas.drawPath(mStar, mPaint);
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        mStar.reset();
        // Ten points 36 degrees apart, starting straight up and alternating between the outer
        // radius and an inner one at 45% of it.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? radius : radius * 0.45f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
