/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk.v2), written for this project from the calls the
 * code makes: a message as shown, its text (and a custom message's JSON payload) plus the sender's
 * member record that V2TIMManager fills in on sending; its nick name is the one the group now holds.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    private final String text;
    private final String customData;
    V2TIMGroupMemberFullInfo from;
    long seq;

    public V2TIMMessage(String text) {
        this(text, null);
    }

    public V2TIMMessage(String text, String customData) {
        this.text = text;
        this.customData = customData;
    }

    public String getText() {
        return text;
    }

    /** A custom message's JSON payload; null for a text message. */
    public String getCustomData() {
        return customData;
    }

    public String getSender() {
        return from == null ? null : from.getUserID();
    }

    public String getNickName() {
        return from == null ? null : from.getNickName();
    }
}
