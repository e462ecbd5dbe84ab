// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project from the calls its code makes.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the content has reached its end and loading more starts. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
