// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project from the calls its code makes.
package com.scwang.smartrefresh.layout.constant;

/** What the layout is doing: idle, being pulled down, refreshing or loading more. */
public enum RefreshState {
    None, PullDownToRefresh, Refreshing, Loading
}
