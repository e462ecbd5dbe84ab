// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateEntity;

/** Receives the result of an asynchronous update parser. */
public interface IUpdateParseCallback {
    void onParseResult(UpdateEntity updateEntity);
}
