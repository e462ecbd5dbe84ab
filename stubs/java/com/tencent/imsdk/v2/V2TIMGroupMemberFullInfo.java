/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk.v2), written for this project from the calls the
 * code makes: a group member record kept by V2TIMManager.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo {
    private final String userID;
    String nickName;
    long muteUntil;

    V2TIMGroupMemberFullInfo(String userID) {
        this.userID = userID;
        this.nickName = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    /** End of the member's mute in epoch seconds; 0 when not muted. */
    public long getMuteUntil() {
        return muteUntil;
    }
}
