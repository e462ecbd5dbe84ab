/*
 * Stacks a borderless multi-line input over a right-aligned counter that shows the input's length
 * over mMaxCount. The text watcher updates the counter after every edit. setMaxCount both replaces
 * the input's filters with a length limit and redraws the counter, so the limit and the counter
 * always use the same maximum.
 */
package com.welralia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.g925.R;

/**
 * A multi-line input with a "count/max" counter under it; the input takes at most max characters
 * (200 until setMaxCount). The layout's android:hint is the input's hint.
 */
public class NumberEditText extends LinearLayout {
    private final EditText mEditText;
    private final TextView mCountView;
    private int mMaxCount = 200;

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        mEditText.setGravity(Gravity.TOP | Gravity.START);
        mEditText.setBackground(null);
        mEditText.setMinLines(4);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEditText.setTextColor(ContextCompat.getColor(context, R.color.welralia_text));
        // Reads only android:hint from the layout; with no attribute set or no hint, the input
        // gets none. The TypedArray must be recycled once read.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mEditText.setHint(array.getText(0));
        array.recycle();
        // Height 0 with weight 1 lets the input take all the height the counter leaves, with at
        // least four lines.
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mCountView = new TextView(context);
        mCountView.setGravity(Gravity.END);
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mCountView.setTextColor(ContextCompat.getColor(context, R.color.welralia_text_gray));
        addView(mCountView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        // Runs from the constructor so the default limit is installed and the counter shows
        // "0/200" before any typing.
        setMaxCount(mMaxCount);
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        // Replaces any filters the input had. The limit also applies to text set through
        // setContentText, so 250 characters set that way are cut to 200 at the default.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        updateCount();
    }

    public String getContentText() {
        return mEditText.getText().toString();
    }

    public void setContentText(String text) {
        mEditText.setText(text);
    }

    private void updateCount() {
        // Counts the characters of the current text, so "hello" with the default limit shows
        // "5/200".
        mCountView.setText(mEditText.length() + "/" + mMaxCount);
    }
}
