/*
 * Wraps the data for one row of the care list: a top game for banner rows or a game group for
 * recommendation rows. It also holds the int constants that providers return as view types. A
 * given entity is normally built with only one of the two fields set, and the other one stays
 * null.
 */
package com.g925.ui.fragment.home.care.entity;

import com.welralia.net.model.CareModel;

public class CareMultiEntity {
    /**
     * Of these ids, BANNER, CARE_RECOMMEND and CARE_TOP_RECOMMEND are returned by providers. Each
     * id must be different for the multi adapter to route rows.
     */
    public static final int BANNER = 1;
    public static final int MOST_POPULAR = 2;
    public static final int CARE_RECOMMEND = 3;
    public static final int MASTERPIECE = 4;
    public static final int RECENT = 5;
    public static final int CARE_TOP_RECOMMEND = 8;

    private CareModel.Data.TopGamesBean mBannerInfo;
    private CareModel.Data.GameBean mGameBean;


    /**
     * Leaves both fields null. The setters must be called before the entity is bound.
     */
    public CareMultiEntity() {

    }

    public CareMultiEntity(CareModel.Data.TopGamesBean bannerInfo) {
        mBannerInfo = bannerInfo;
    }

    public CareMultiEntity(CareModel.Data.GameBean gameBean) {
        this.mGameBean = gameBean;
    }

    public CareModel.Data.TopGamesBean getBannerInfo() {
        return mBannerInfo;
    }

    public void setBannerInfo(CareModel.Data.TopGamesBean bannerInfo) {
        mBannerInfo = bannerInfo;
    }

    public CareModel.Data.GameBean getGameBean() {
        return mGameBean;
    }

    public void setGameBean(CareModel.Data.GameBean gameBean) {
        mGameBean = gameBean;
    }
}
