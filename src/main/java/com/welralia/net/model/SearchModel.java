/*
 * Holds a search reply split into two lists: games and goods. Each game row can also carry a
 * download task that the app attaches; that task is transient, so it is lost if the object goes
 * through Java serialization.
 */
package com.welralia.net.model;

import com.arialyy.aria.core.download.DownloadEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Search results (index/home/search): games and goods.
 */
public class SearchModel implements Serializable {

    private static final long serialVersionUID = -221912016076805776L;
    private List<GameDataBean> game_data;
    /**
     * The goods list, held under good_data and read with getGood_data.
     */
    private List<GoodsDataBean> good_data;

    public List<GameDataBean> getGame_data() {
        return game_data;
    }

    public List<GoodsDataBean> getGood_data() {
        return good_data;
    }

    /**
     * A game found.
     */
    public static class GameDataBean implements Serializable {

        private static final long serialVersionUID = -130846987359092629L;
        private int id;
        private String name;
        private String icon;
        /**
         * 3: a web game, opened at web_url.
         */
        private int type;
        private String android_url;
        private String web_url;
        /**
         * The download task shown in this row; attached by the app, not from the JSON.
         */
        private transient DownloadEntity entity;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getType() {
            return type;
        }

        public String getAndroid_url() {
            return android_url;
        }

        public String getWeb_url() {
            return web_url;
        }

        public DownloadEntity getEntity() {
            return entity;
        }

        /**
         * The only setter in this file; it links a row to its download task.
         */
        public void setEntity(DownloadEntity entity) {
            this.entity = entity;
        }
    }

    /**
     * Goods found.
     */
    public static class GoodsDataBean implements Serializable {

        /**
         * Goods hold only a name.
         */
        private static final long serialVersionUID = -973406805232012360L;
        private String name;

        public String getName() {
            return name;
        }
    }
}
