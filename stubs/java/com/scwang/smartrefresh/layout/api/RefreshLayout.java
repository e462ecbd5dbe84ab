// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project from the calls its code makes.
package com.scwang.smartrefresh.layout.api;

/** The layout handed to the refresh and load-more listeners; SmartRefreshLayout implements it. */
public interface RefreshLayout {
}
