/*
 * Collects the texts and a listener in a builder, then builds a new popup of text rows on each
 * showAsDropDown call and shows it under the anchor. Each row's click handler captures its own
 * position, so the listener gets the index into the list given to setList.
 */
package com.welralia.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.g925.R;

import java.util.Arrays;
import java.util.List;

/**
 * A drop-down list of texts. Picking one closes the popup and tells the listener its position
 * and text.
 */
public final class MenuPopup {

    public interface OnListener<T> {
        void onSelected(PopupWindow popupWindow, int position, T text);
    }

    public static final class Builder {
        private final Context mContext;
        private List<String> mList;
        private OnListener<String> mListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Arrays.asList wraps the given array as a fixed-size list. setList must be called before
         * showAsDropDown, which walks this list.
         */
        public Builder setList(String... items) {
            mList = Arrays.asList(items);
            return this;
        }

        public Builder setListener(OnListener<String> listener) {
            mListener = listener;
            return this;
        }

        public PopupWindow showAsDropDown(View anchor) {
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            // The last argument makes the popup focusable, so it takes input focus while shown.
            PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.welralia_white)));
            popup.setElevation(dp(4));
            int padding = dp(12);
            for (int i = 0; i < mList.size(); i++) {
                final int position = i;
                TextView item = new TextView(mContext);
                item.setText(mList.get(i));
                item.setTextColor(ContextCompat.getColor(mContext, R.color.welralia_text));
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                item.setGravity(Gravity.CENTER);
                // Rows are at least as wide as the anchor, so the menu is never narrower than the
                // view it hangs from.
                item.setMinWidth(anchor.getWidth());
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(v -> {
                    popup.dismiss();
                    if (mListener != null) {
                        mListener.onSelected(popup, position, mList.get(position));
                    }
                });
                content.addView(item);
            }
            popup.showAsDropDown(anchor);
            return popup;
        }

        /**
         * Converts dp to px and truncates the result: 12 dp at density 2.0 gives 24 px, and at 1.5
         * gives 18 px.
         */
        private int dp(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
        }
    }
}
