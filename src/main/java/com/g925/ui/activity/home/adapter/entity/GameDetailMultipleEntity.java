/*
 * Holds one media-strip cell. The constructor used decides which fields are set, the rest stay
 * null, and getItemType returns the type exactly as given.
 */
package com.g925.ui.activity.home.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One cell of the game detail's media strip: an image (type 1) or a video with its cover (type 2).
 */
public class GameDetailMultipleEntity implements MultiItemEntity {

    private int itemType;
    private String imageUrl;
    private String videoUrl;
    private String videoCover;

    /**
     * Image cell: videoUrl and videoCover stay null. The type is not checked against the fields
     * set.
     */
    public GameDetailMultipleEntity(int itemType, String imageUrl) {
        this.itemType = itemType;
        this.imageUrl = imageUrl;
    }

    /**
     * Video cell: imageUrl stays null.
     */
    public GameDetailMultipleEntity(int itemType, String videoUrl, String videoCover) {
        this.itemType = itemType;
        this.videoUrl = videoUrl;
        this.videoCover = videoCover;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCover() {
        return videoCover;
    }
}
