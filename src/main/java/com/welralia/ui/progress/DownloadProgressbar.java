/*
 * Draws the whole bar itself from two fields: the progress percentage and the stopped flag. The
 * setters clamp or store the value and invalidate, and onDraw then paints the track, the clipped
 * fill and the centred label.
 */
package com.welralia.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.g925.R;

/**
 * A download button that fills with the progress (0..100) and shows it as a percentage; when
 * stopped the fill turns grey and the label asks to continue.
 */
public class DownloadProgressbar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private boolean mStop;

    public DownloadProgressbar(Context context) {
        this(context, null);
    }

    public DownloadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setStop(boolean stop) {
        mStop = stop;
        invalidate();
    }

    /** Back to an empty, running bar. */
    public void reset() {
        mProgress = 0;
        mStop = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(color(R.color.welralia_accent_light));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Fill width for the progress: a width of 200 at progress 30 gives 60 px.
        mRect.right = getWidth() * mProgress / 100f;
        mPaint.setColor(color(mStop ? R.color.welralia_disabled : R.color.welralia_accent));
        canvas.save();
        // The full rounded bar is drawn through a clip of the fill width, so the fill keeps the
        // bar's rounded left end and is cut off straight on the right. Save and restore keep the
        // clip from affecting the label.
        canvas.clipRect(mRect);
        mRect.right = getWidth();
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        canvas.restore();
        String label = mStop ? getResources().getString(R.string.welralia_download_continue)
                : getResources().getString(R.string.welralia_download_percent, (int) mProgress);
        mPaint.setColor(color(R.color.welralia_text));
        // ascent is negative, so this baseline puts the vertical middle of the text on the view's
        // centre line.
        float baseline = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(label, getWidth() / 2f, baseline, mPaint);
    }

    private int color(int id) {
        return ContextCompat.getColor(getContext(), id);
    }
}
