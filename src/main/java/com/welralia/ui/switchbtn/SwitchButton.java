/*
 * Keeps one checked flag, changed only through setChecked, and draws the track and the thumb from
 * it. A click goes through performClick, which flips the flag before the usual click handling
 * runs.
 */
package com.welralia.ui.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.g925.R;

/**
 * An on/off switch: a track with a round thumb, orange with the thumb right when checked, grey
 * with the thumb left when not. A click toggles it; every change of state reaches the listener.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setChecked(!mChecked);
        // Runs after the toggle, so an OnClickListener set on the view already sees the new state.
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        // Setting the current state does nothing and notifies no one. A real change repaints and
        // notifies, whether it comes from a click or from code.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 46 by 26 dp, which is 92 by 52 px at density 2.0, when the parent
        // leaves the size open.
        setMeasuredDimension(resolveSize((int) (46 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(ContextCompat.getColor(getContext(), mChecked ? R.color.welralia_accent : R.color.welralia_disabled));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.welralia_white));
        // The thumb's centre sits one half-height from the right or left end. Its radius is 80% of
        // that half-height, which leaves a gap to the edge of the track.
        float cx = mChecked ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius * 0.8f, mPaint);
    }
}
