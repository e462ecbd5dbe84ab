/*
 * Wraps one search result row for a multi-type list adapter as an item type code plus a payload.
 * The payload is either a game bean or a goods bean. Each constructor fills only the payload that
 * matches its parameter type and leaves the other null, so callers choose the getter by checking
 * getItemType.
 */
package com.g925.ui.activity.search.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welralia.net.model.SearchModel;

public class SearchMultipleEntity implements MultiItemEntity {

  
    /**
     * These are the type codes the adapter can switch on. Neither constructor checks that the code
     * passed matches the bean given.
     */
    public static final int GAME = 1;
    public static final int GOODS = 2;

    private int itemType;
    private SearchModel.GameDataBean gameData;
    private SearchModel.GoodsDataBean goodsData;

    public SearchMultipleEntity(int itemType,  SearchModel.GameDataBean gameData) {
        this.itemType = itemType;
        this.gameData = gameData;
    }
    public SearchMultipleEntity(int itemType,  SearchModel.GoodsDataBean goodsData) {
        this.itemType = itemType;
        this.goodsData = goodsData;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    
    public SearchModel.GameDataBean getGameData() {
        return gameData;
    }

    public void setGameData(SearchModel.GameDataBean gameData) {
        this.gameData = gameData;
    }

    public SearchModel.GoodsDataBean getGoodsData() {
        return goodsData;
    }

    public void setGoodsData(SearchModel.GoodsDataBean goodsData) {
        this.goodsData = goodsData;
    }

    @Override
    public int getItemType() {
        return itemType;
    }



}
