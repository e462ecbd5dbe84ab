/*
 * Runs a once-a-second countdown on the view's own message queue, posting the view itself as the
 * Runnable, and restores the saved text when it ends.
 */
package com.welralia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.g925.R;

/**
 * A "get code" button: start() counts down 60 seconds, showing the seconds left and staying
 * disabled meanwhile, then puts its own text back and enables itself.
 */
public class CountdownView extends AppCompatTextView implements Runnable {
    private static final int TOTAL_SECONDS = 60;
    private CharSequence mText;
    private int mSeconds;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        // A countdown already running is left alone, so repeated taps neither restart it nor
        // overwrite the saved text with a seconds label.
        if (mSeconds > 0) {
            return;
        }
        mText = getText();
        mSeconds = TOTAL_SECONDS;
        setEnabled(false);
        run();
    }

    @Override
    public void run() {
        // Each call shows the current count, then lowers it and reposts itself a second later. 60
        // shows first and 1 shows last, and the next call finds 0 and restores the text.
        if (mSeconds == 0) {
            setText(mText);
            setEnabled(true);
            return;
        }
        setText(getResources().getString(R.string.welralia_countdown, mSeconds));
        mSeconds--;
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so no callback runs on a detached view.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
