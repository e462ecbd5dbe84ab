/*
 * Holds its tabs in one vertical LinearLayout inside the scroll view and keeps the selected index,
 * shared by tabs and fragments, in mSelected. setupWithFragment rebuilds the tabs from the adapter
 * and runs one transaction over the fragments. Later clicks go through setTabSelected, which swaps
 * the fragments, and then markSelected, which updates the selected state of every tab.
 */
package com.welralia.ui.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welralia.ui.tablayout.adapter.TabAdapter;
import com.welralia.ui.tablayout.widget.ITabView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling column of tabs. After setupWithFragment each tab stands for the fragment at its
 * position: all are added to the container hidden, the first is shown and selected, and a click
 * on a tab hides the current fragment and shows its own. The selected tab has its title's
 * selected colour and an indicator bar on the side given by setIndicatorGravity.
 */
public class VerticalTabLayout extends ScrollView {
    private final LinearLayout mTabStrip;
    private int mIndicatorGravity = Gravity.LEFT;
    /**
     * Used for tabs created by later setup calls; setTabHeight also resizes tabs that already
     * exist.
     */
    private int mTabHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments = new ArrayList<>();
    private int mSelected;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the strip to the height of the scroll view when the tabs are shorter than it.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Gravity.LEFT or Gravity.RIGHT: the side of the selected tab's indicator bar. */
    public void setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
        mTabStrip.invalidate();
    }

    /** The height of every tab, in px. */
    public void setTabHeight(int height) {
        mTabHeight = height;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).getLayoutParams().height = height;
        }
        mTabStrip.requestLayout();
    }

    /**
     * Tab i switches to fragments.get(i), so each tab position needs a fragment at the same index
     * in the list.
     */
    public void setupWithFragment(FragmentManager manager, @IdRes int containerId, List<Fragment> fragments, TabAdapter adapter) {
        mFragmentManager = manager;
        mFragments = fragments;
        mTabStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(getContext(), adapter.getTitle(i));
            // A background of -1 from the adapter means the tab gets no background.
            if (adapter.getBackground(i) != -1) {
                tab.setBackgroundResource(adapter.getBackground(i));
            }
            final int position = i;
            tab.setOnClickListener(v -> setTabSelected(position));
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTabHeight));
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Fragments that are already added, as on a second setup, are not added again; they
            // are only shown or hidden.
            if (!fragment.isAdded()) {
                transaction.add(containerId, fragment);
            }
            if (i == 0) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // Commits even after the host's state has been saved, without the exception a plain commit
        // throws in that case.
        transaction.commitAllowingStateLoss();
        // With no fragments, no tab is marked and mSelected keeps its old value.
        if (!fragments.isEmpty()) {
            markSelected(0);
        }
    }

    private void setTabSelected(int position) {
        // A click on the current tab starts no transaction.
        if (position == mSelected) {
            return;
        }
        mFragmentManager.beginTransaction()
                .hide(mFragments.get(mSelected))
                .show(mFragments.get(position))
                .commitAllowingStateLoss();
        markSelected(position);
    }

    private void markSelected(int position) {
        mSelected = position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Every tab gets its state set, not just the old and new ones, so only the tab at
            // position ends up selected. TabView's override then recolours its title.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /** One tab: its title, coloured by the selected state, and the indicator bar when selected. */
    private class TabView extends TextView {
        private final ITabView.TabTitle mTitle;
        private final Paint mPaint = new Paint();

        TabView(Context context, ITabView.TabTitle title) {
            super(context);
            mTitle = title;
            setGravity(Gravity.CENTER);
            setText(title.getContent());
            setTextSize(TypedValue.COMPLEX_UNIT_SP, title.getTextSize());
            setTextColor(title.getColorNormal());
            mPaint.setColor(title.getColorSelected());
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The title colour follows the selected state. The indicator bar is drawn in the same
            // selected colour by the paint set up in the constructor.
            setTextColor(selected ? mTitle.getColorSelected() : mTitle.getColorNormal());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isSelected()) {
                // The bar is 3 dp wide and spans the tab's height, so at density 3.0 it is 9 px
                // wide.
                float width = 3 * getResources().getDisplayMetrics().density;
                // Only Gravity.RIGHT moves the bar to the right edge; any other value draws it at
                // the left. The gravity is read from the outer layout at draw time.
                float left = mIndicatorGravity == Gravity.RIGHT ? getWidth() - width : 0;
                canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
            }
        }
    }
}
