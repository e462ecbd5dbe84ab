// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;

/** Shows the user an update that was found; downloads go through the given proxy. */
public interface IUpdatePrompter {
    void showPrompt(UpdateEntity updateEntity, IUpdateProxy updateProxy, PromptEntity promptEntity);
}
