// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project from the calls its code makes.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when a refresh starts (pull past the threshold or autoRefresh). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
