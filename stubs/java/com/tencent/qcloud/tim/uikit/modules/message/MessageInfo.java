/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: a message of
 * a chat, over the IM stand-in's V2TIMMessage.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageInfo {
    private final V2TIMMessage mTimMessage;

    public MessageInfo(V2TIMMessage timMessage) {
        mTimMessage = timMessage;
    }

    /** The sender's user id (null until sent). */
    public String getFromUser() {
        return mTimMessage.getSender();
    }

    public V2TIMMessage getTimMessage() {
        return mTimMessage;
    }
}
