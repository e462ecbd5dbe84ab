/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the logged-in
 * user's conversations, pinned and deleted in the in-memory IM stand-in. Only group conversations exist.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationManagerKit {
    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();

    public static ConversationManagerKit getInstance() {
        return INSTANCE;
    }

    public boolean isTopConversation(String id) {
        return V2TIMManager.isConversationPinned(id);
    }

    public void setConversationTop(String id, boolean top) {
        V2TIMManager.setConversationPinned(id, top);
    }

    public void deleteConversation(String id, boolean isGroup) {
        V2TIMManager.deleteConversation(id);
    }

    /** The rows of the list, in the IM's order: pinned first, then the latest message first. */
    List<ConversationInfo> loadConversations() {
        List<ConversationInfo> list = new ArrayList<>();
        for (String id : V2TIMManager.getConversationGroups()) {
            ConversationInfo info = new ConversationInfo();
            info.setGroup(true);
            info.setId(id);
            info.setTitle(V2TIMManager.getGroupName(id));
            info.setTop(V2TIMManager.isConversationPinned(id));
            List<V2TIMMessage> messages = V2TIMManager.getGroupMessages(id);
            if (!messages.isEmpty()) {
                V2TIMMessage last = messages.get(messages.size() - 1);
                info.setLastMessage(last.getNickName() + ": " + last.getText());
            }
            list.add(info);
        }
        return list;
    }
}
