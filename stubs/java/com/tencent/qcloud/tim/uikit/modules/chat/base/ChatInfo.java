/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: which chat a
 * ChatLayout shows (passed between screens as a Serializable extra).
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import java.io.Serializable;

public class ChatInfo implements Serializable {
    private int mType;
    private String mId;
    private String mChatName;

    /** 2: group chat, 1: one-to-one chat. */
    public void setType(int type) {
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getChatName() {
        return mChatName;
    }

    public void setChatName(String chatName) {
        mChatName = chatName;
    }
}
