package com.welralia.net.model;

import java.io.Serializable;

/**
 * A notable user comment shown in the game detail's banner (index/home/notablelist).
 */
public class GameBannerModel implements Serializable {

    private static final long serialVersionUID = -2274777240852470691L;
    private String nickname;
    private String headimgurl;
    private String content;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getContent() {
        return content;
    }
}
