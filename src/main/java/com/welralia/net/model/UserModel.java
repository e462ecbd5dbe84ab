package com.welralia.net.model;

import java.io.Serializable;

/**
 * The logged-in user, as the login and register answers give it in "data". The field names are the
 * JSON keys (read by fastjson through the setters, kept by UserManager with Gson).
 */
public class UserModel implements Serializable {

    private static final long serialVersionUID = 8853301904512871417L;
    /**
     * The user's id, sent as "user_id" with the requests. 0 when nobody is logged in.
     */
    private int user_id;
    private String nickname;
    private String headimgurl;
    /**
     * The user's IM id.
     */
    private String tencent_im;
    private String token;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getTencent_im() {
        return tencent_im;
    }

    public void setTencent_im(String tencent_im) {
        this.tencent_im = tencent_im;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
