/*
 * Holds one gift of the gift centre: the gift's id, its game's id, its texts and icon, and a claim
 * flag. Only the claim flag can be changed after it is filled.
 */
package com.welralia.net.model;

import java.io.Serializable;

/**
 * A gift of the gift centre (index/person/giftscenter).
 */
public class GiftCenterModel implements Serializable {

    private static final long serialVersionUID = 216472575057833573L;
    /**
     * The gift's own id, kept apart from games_id below.
     */
    private int gifts_id;
    private int games_id;
    private String name;
    private String title;
    private String icon;
    /**
     * Labels, comma-separated.
     */
    private String label;
    /**
     * 1: claimed by the user, 2: claimable.
     */
    private int is_get;

    public int getGifts_id() {
        return gifts_id;
    }

    public int getGames_id() {
        return games_id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public int getIs_get() {
        return is_get;
    }

    /**
     * Stores any int as given, for example 1 once the gift is claimed. No range is checked here.
     */
    public void setIs_get(int is_get) {
        this.is_get = is_get;
    }
}
