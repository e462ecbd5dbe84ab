// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project from the calls its code makes.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** Hears the header move; override what is needed. */
public class SimpleMultiPurposeListener {

    /**
     * The header moved to {@code offset} px, by the finger ({@code isDragging}) or by the layout
     * (refresh start or end); {@code percent} is offset / headerHeight.
     */
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset,
                               int headerHeight, int maxDragHeight) {
    }
}
