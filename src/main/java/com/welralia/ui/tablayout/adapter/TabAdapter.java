package com.welralia.ui.tablayout.adapter;

import com.welralia.ui.tablayout.widget.ITabView;

/** What a VerticalTabLayout shows per tab. */
public interface TabAdapter {
    int getCount();

    /** null: no badge. */
    ITabView.TabBadge getBadge(int position);

    /** null: no icon. */
    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    /** A drawable resource for the tab's background, or -1 for none. */
    int getBackground(int position);
}
