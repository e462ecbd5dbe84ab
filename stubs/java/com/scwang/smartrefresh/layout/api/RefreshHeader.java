// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project from the calls its code makes.
package com.scwang.smartrefresh.layout.api;

/** The pull-down header; this stand-in draws none and reports header moves with a null header. */
public interface RefreshHeader {
}
