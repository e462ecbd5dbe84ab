// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

/** Turns the update URL's answer into an UpdateEntity, at once or through the callback. */
public interface IUpdateParser {
    /** True: parseJson(json, callback) is used; false: parseJson(json). */
    boolean isAsyncParser();

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    UpdateEntity parseJson(String json) throws Exception;
}
