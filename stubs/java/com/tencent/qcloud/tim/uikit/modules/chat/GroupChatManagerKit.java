/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the group chat
 * that is open, and the user's leaving it.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.greenrobot.eventbus.EventBus;

public class GroupChatManagerKit {
    private static final GroupChatManagerKit INSTANCE = new GroupChatManagerKit();
    private ChatInfo mCurrentChatInfo;

    public static GroupChatManagerKit getInstance() {
        return INSTANCE;
    }

    public ChatInfo getCurrentChatInfo() {
        return mCurrentChatInfo;
    }

    public void setCurrentChatInfo(ChatInfo chatInfo) {
        mCurrentChatInfo = chatInfo;
    }

    /** The user has left the open group (quit or dissolved): the IM drops them, QuitGroupEvent is posted. */
    public void onGroupForceExit() {
        if (mCurrentChatInfo != null) V2TIMManager.quitGroup(mCurrentChatInfo.getId());
        mCurrentChatInfo = null;
        EventBus.getDefault().post(new QuitGroupEvent());
    }
}
