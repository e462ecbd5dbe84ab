/*
 * Builds one equal-width tab view per entity passed to setTabData. Each tab is an icon and a title
 * centred in the tab, with a hidden badge anchored to the title's top right. Three things share
 * the tab index and must stay aligned: the entity list, the child views and mCurrentTab, so
 * setTabData rebuilds every child at once. updateTabs repaints each tab from mCurrentTab and
 * reruns whenever the data or the selection changes. Clicks go through setCurrentTab before the
 * listener hears of them, and showMsg and setMsgMargin find a tab's badge by its view ID.
 */
package com.welralia.ui.tablayout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.g925.R;
import com.welralia.ui.tablayout.common.listener.CustomTabEntity;
import com.welralia.ui.tablayout.common.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equally wide tabs, each an icon and a title, the current one in the accent colour
 * with its selected icon. A click on another tab selects it and tells the listener; setCurrentTab
 * selects without telling. Each tab can carry a number badge at the top right of its title.
 */
public class CommonTabLayout extends LinearLayout {
    /**
     * Kept as a copy in the same order as the child views, so index i names both entity i and
     * child i. Later changes to the caller's list have no effect until setTabData runs again.
     */
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Width 0 with weight 1 splits the row evenly, so four tabs each take a quarter. The selection
     * is clamped to the new last index: a current tab of 3 with two new entities becomes 1, and an
     * empty list gives 0.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        removeAllViews();
        for (int i = 0; i < mTabEntities.size(); i++) {
            addView(newTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mCurrentTab = Math.min(mCurrentTab, Math.max(0, mTabEntities.size() - 1));
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the position even before any tabs exist, so setTabData can clamp it later. A value
     * that matches no child leaves every tab drawn as unselected.
     */
    public void setCurrentTab(int position) {
        mCurrentTab = position;
        updateTabs();
    }

    /** Shows num in the badge of tab position; 0 or less hides it. */
    public void showMsg(int position, int num) {
        // Counts above 99 are capped in the text, so 150 shows "99+". A count of 0 still writes
        // "0" but hides the badge.
        TextView badge = getChildAt(position).findViewById(R.id.welralia_tab_badge);
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    /** Moves the badge of tab position: left (dp) from the title's end, bottom (dp) up from its top. */
    public void setMsgMargin(int position, float left, float bottom) {
        View badge = getChildAt(position).findViewById(R.id.welralia_tab_badge);
        // The cast holds because newTab adds every badge to a RelativeLayout with these params.
        // The badge sits RIGHT_OF and ALIGN_TOP of the content, so leftMargin pushes it right of
        // the title's end and a negative topMargin lifts it above the content's top edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badge.getLayoutParams();
        params.leftMargin = dp(left);
        params.topMargin = -dp(bottom);
        badge.setLayoutParams(params);
    }

    private View newTab(int position) {
        Context context = getContext();
        // The IDs set here are what updateTabs, showMsg and setMsgMargin look up, and the badge's
        // layout rules point at the content ID, so these IDs must stay as they are.
        RelativeLayout tab = new RelativeLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setId(R.id.welralia_tab_content);
        content.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.welralia_tab_icon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(18), dp(18));
        iconParams.rightMargin = dp(4);
        content.addView(icon, iconParams);
        TextView title = new TextView(context);
        title.setId(R.id.welralia_tab_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setText(mTabEntities.get(position).getTabTitle());
        content.addView(title);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(content, contentParams);

        TextView badge = new TextView(context);
        badge.setId(R.id.welralia_tab_badge);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setTextColor(ContextCompat.getColor(context, R.color.welralia_white));
        badge.setBackgroundResource(R.drawable.welralia_badge_bg);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        // Hidden until showMsg is given a count above zero.
        badge.setVisibility(GONE);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, dp(16));
        badgeParams.addRule(RelativeLayout.RIGHT_OF, R.id.welralia_tab_content);
        badgeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.welralia_tab_content);
        tab.addView(badge, badgeParams);

        // The lambda captures position, which stays correct only because setTabData rebuilds every
        // tab whenever the data changes.
        tab.setOnClickListener(v -> {
            if (mCurrentTab == position) {
                if (mListener != null) {
                    mListener.onTabReselect(position);
                }
                return;
            }
            // The tab is repainted before onTabSelect runs, so the listener already sees the new
            // selection. A click on the current tab only calls onTabReselect.
            setCurrentTab(position);
            if (mListener != null) {
                mListener.onTabSelect(position);
            }
        });
        return tab;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == mCurrentTab;
            CustomTabEntity entity = mTabEntities.get(i);
            View tab = getChildAt(i);
            TextView title = tab.findViewById(R.id.welralia_tab_title);
            title.setTextColor(ContextCompat.getColor(getContext(),
                    selected ? R.color.welralia_accent : R.color.welralia_text_gray));
            ImageView icon = tab.findViewById(R.id.welralia_tab_icon);
            // An entity icon of 0 clears the image and collapses the view, so a title-only tab
            // takes up no space for the icon or its 4dp gap.
            int iconRes = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            icon.setImageResource(iconRes);
            icon.setVisibility(iconRes != 0 ? VISIBLE : GONE);
        }
    }

    /**
     * Rounds toward zero: 18dp at a density of 2.625 is 47.25 pixels and becomes 47.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
