/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk.v2), written for this project from the calls the
 * code makes: a message as shown, its text plus the sender that V2TIMManager fills in on sending.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    private final String text;
    String sender;
    String nickName;
    long seq;

    public V2TIMMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }
}
