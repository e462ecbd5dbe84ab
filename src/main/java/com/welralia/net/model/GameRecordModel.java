package com.welralia.net.model;

import java.io.Serializable;

/**
 * A game the user downloaded or played (index/person/gamesrecord), plus a local selection flag.
 */
public class GameRecordModel implements Serializable {

    private static final long serialVersionUID = 2180489441927414282L;
    private int games_id;
    private String name;
    private String icon;
    private String size;
    /**
     * When, in seconds.
     */
    private long createtime;
    /**
     * Selection in the edit mode, not a server key.
     */
    public boolean isSelect;

    public int getGames_id() {
        return games_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSize() {
        return size;
    }

    public long getCreatetime() {
        return createtime;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
