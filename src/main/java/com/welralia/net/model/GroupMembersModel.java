/*
 * Holds one member of a chat group: name, avatar address, an IM identifier, role text and a ban
 * time. It also has a boolean isSelect that defaults to false.
 */
package com.welralia.net.model;

import java.io.Serializable;

public class GroupMembersModel implements Serializable {

    private static final long serialVersionUID = -3464705920140704854L;
    private String nickname;
    private String headimgurl;
    private String tencent_im;
    private String role;
    /**
     * A raw long from the reply, left at 0 when absent; this class does not fix its unit.
     */
    private long banned_time;
    /**
     * Public and also exposed through isSelect() and setSelect(), so a write through either path
     * changes the same value.
     */
    public boolean isSelect;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public long getBanned_time() {
        return banned_time;
    }

    public void setBanned_time(long banned_time) {
        this.banned_time = banned_time;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getTencent_im() {
        return tencent_im;
    }

    public void setTencent_im(String tencent_im) {
        this.tencent_im = tencent_im;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
