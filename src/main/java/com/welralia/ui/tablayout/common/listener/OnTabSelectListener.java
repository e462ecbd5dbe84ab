package com.welralia.ui.tablayout.common.listener;

/** Told when a CommonTabLayout tab is clicked: another tab (select) or the current one (reselect). */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
