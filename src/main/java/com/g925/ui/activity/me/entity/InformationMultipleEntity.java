package com.g925.ui.activity.me.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One entry of the information centre; the item type picks the row layout. Texts that a
 * constructor doesn't take stay null.
 */
public class InformationMultipleEntity implements MultiItemEntity {

    private int itemType;
    private String time;
    private String title;
    private String content;
    private String image;

    public InformationMultipleEntity(int itemType, String time) {
        this.itemType = itemType;
        this.time = time;
    }

    public InformationMultipleEntity(int itemType, String time, String title) {
        this(itemType, time);
        this.title = title;
    }

    public InformationMultipleEntity(int itemType, String time, String title, String content, String image) {
        this(itemType, time, title);
        this.content = content;
        this.image = image;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
