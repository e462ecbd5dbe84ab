package com.welralia.net.model;

import com.arialyy.aria.core.download.DownloadEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The ranking (index/ranking/index) or server-opening (index/kaifu/index) tabs; a tab's list
 * (index/ranking/listdata) comes as a list of DataBean.
 */
public class RankingListModel implements Serializable {

    private static final long serialVersionUID = -690771459132189007L;
    private List<NavInfoBean> nav_info;

    public List<NavInfoBean> getNav_info() {
        return nav_info;
    }

    /**
     * One tab.
     */
    public static class NavInfoBean implements Serializable {

        private static final long serialVersionUID = 2582283440647084104L;
        private String name;
        private int ran_id;

        public String getName() {
            return name;
        }

        public int getRan_id() {
            return ran_id;
        }
    }

    /**
     * One game of a list.
     */
    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1333153036043891210L;
        private int id;
        private String name;
        private String icon;
        private String slogan;
        /**
         * "3": a web game, opened at web_url.
         */
        private String type;
        private String android_url;
        private String web_url;
        private int score;
        private String virtual_num;
        /**
         * When its server opens, as text.
         */
        private String server_time;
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

        public String getSlogan() {
            return slogan;
        }

        public String getType() {
            return type;
        }

        public String getAndroid_url() {
            return android_url;
        }

        public String getWeb_url() {
            return web_url;
        }

        public int getScore() {
            return score;
        }

        public String getVirtual_num() {
            return virtual_num;
        }

        public String getServer_time() {
            return server_time;
        }

        public DownloadEntity getEntity() {
            return entity;
        }

        public void setEntity(DownloadEntity entity) {
            this.entity = entity;
        }
    }
}
