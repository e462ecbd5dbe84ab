/*
 * Puts a clear mark in the right slot of the compound drawables whenever the field has focus and
 * text, and recomputes this after every text change and focus change. A touch released over the
 * right padding area while the mark shows empties the text, and the text watcher then removes the
 * mark. The left, top and bottom drawables pass through unchanged.
 */
package com.welralia.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.g925.R;

/**
 * An EditText with a clear mark at its end, shown while it has focus and text; touching the mark
 * empties the field.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.welralia_ic_clear);
        // Bounds are required because setCompoundDrawables uses each drawable's own bounds;
        // without them the mark would have zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearMark();
            }
        });
        // Sets the initial state; with no focus yet, this leaves the mark off.
        updateClearMark();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the right edge back through the total right padding, which
        // includes the mark's width. Only the release is handled, and only while the mark shows,
        // so other touches keep the normal editing behaviour.
        if (getCompoundDrawables()[2] == mClearDrawable && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearMark() {
        // Guards calls that arrive before init has loaded the drawable, such as a focus change
        // during the superclass constructor.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // Index 2 is the right slot. When hidden, the mark is removed, but any other drawable in
        // that slot is left in place.
        Drawable end = show ? mClearDrawable : drawables[2] == mClearDrawable ? null : drawables[2];
        setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
    }
}
