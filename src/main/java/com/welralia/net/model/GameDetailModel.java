/*
 * Holds the details of one game as the server returns them, with one field per JSON key. Each
 * field keeps the key's snake_case spelling so that name-based JSON binding fills it. Most values,
 * including size, the switches and version, stay as raw strings, so any parsing or formatting
 * happens in the code that shows them. Implementing Serializable lets Java serialization write a
 * whole instance as one object.
 */
package com.welralia.net.model;

import java.io.Serializable;

public class GameDetailModel implements Serializable {
    private static final long serialVersionUID = -5607983116003111840L;
    private String banner;
    /**
     * A zero here, or in any other int field, can mean either a real zero or a key missing from
     * the reply, because Gson leaves absent primitives at 0.
     */
    private int gifts_id;
    private int id;
    /**
     * An int, so a fractional score in the reply will not bind: Gson throws JsonSyntaxException
     * rather than rounding.
     */
    private int score;
    private String type;
    private String size;
    private String name;
    private String icon;
    private String game_desc;
    private String software_desc;
    /**
     * Both switches are strings rather than booleans, so their on and off values are whatever text
     * the server sends; compare them as text.
     */
    private String chat_switch;
    private String gift_switch;
    private String android_url;
    private String intro_images;
    private String video_url;
    private String video_banner;
    /**
     * A float, so a fractional part in the reply is kept. A non-numeric value here makes Gson
     * throw JsonSyntaxException.
     */
    private float download_time;
    private int discuss_num;
    private String version;
    private String web_url;
    /**
     * It reads like a list but is one string, so any splitting into separate labels is left to the
     * caller.
     */
    private String label;//"{"純粹王道國風左绿", "唯美國風音悅", "特色鬥陣"}"
    /**
     * Declaring this as int or float would make JSON parsing throw on such values, so keep the
     * type and convert only when showing it.
     */
    private String virtual_num;//有汉字，"1.6萬",比较特殊,显示这个需要处理

    public float getDownload_time() {
        return download_time;
    }

    public void setDownload_time(float download_time) {
        this.download_time = download_time;
    }

    public int getDiscuss_num() {
        return discuss_num;
    }

    public void setDiscuss_num(int discuss_num) {
        this.discuss_num = discuss_num;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getGifts_id() {
        return gifts_id;
    }

    public void setGifts_id(int gifts_id) {
        this.gifts_id = gifts_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGame_desc() {
        return game_desc;
    }

    public void setGame_desc(String game_desc) {
        this.game_desc = game_desc;
    }

    public String getSoftware_desc() {
        return software_desc;
    }

    public void setSoftware_desc(String software_desc) {
        this.software_desc = software_desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getChat_switch() {
        return chat_switch;
    }

    public void setChat_switch(String chat_switch) {
        this.chat_switch = chat_switch;
    }

    public String getGift_switch() {
        return gift_switch;
    }

    public void setGift_switch(String gift_switch) {
        this.gift_switch = gift_switch;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public void setAndroid_url(String android_url) {
        this.android_url = android_url;
    }

    public String getIntro_images() {
        return intro_images;
    }

    public void setIntro_images(String intro_images) {
        this.intro_images = intro_images;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_banner() {
        return video_banner;
    }

    public void setVideo_banner(String video_banner) {
        this.video_banner = video_banner;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVirtual_num() {
        return virtual_num;
    }

    public void setVirtual_num(String virtual_num) {
        this.virtual_num = virtual_num;
    }
}
