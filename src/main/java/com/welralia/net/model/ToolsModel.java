/*
 * Holds a home-tab page for the featured and tools tabs as a list of groups. Each group is made of
 * a NavBean heading and its entries. An entry can carry a download task that the app attaches.
 * That task is the only field with a setter, and it is transient, so it is not kept through Java
 * serialization. Unlike CareModel, a group's list here has no setter.
 */
package com.welralia.net.model;

import com.arialyy.aria.core.download.DownloadEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The featured and tools pages of the home tab (index/home/navdata): groups of games.
 */
public class ToolsModel implements Serializable {

    private static final long serialVersionUID = 4235658471375458903L;
    /**
     * Null when never set; check it before iterating.
     */
    private List<GameBean> game;

    public List<GameBean> getGame() {
        return game;
    }

    /**
     * One group: its navigation entry and its games.
     */
    public static class GameBean implements Serializable {

        private static final long serialVersionUID = 3838354891441188370L;
        /**
         * The heading for this group; null if absent.
         */
        private NavBean nav;
        /**
         * The entries of this group; it cannot be replaced after it is filled.
         */
        private List<DataBean> data;

        public NavBean getNav() {
            return nav;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * The group's navigation entry.
         */
        public static class NavBean implements Serializable {

            /**
             * This NavBean has only a name and an icon, with no numeric id, unlike CareModel's
             * NavBean.
             */
            private static final long serialVersionUID = -3203752019364105665L;
            private String nav_name;
            private String nav_icon;

            public String getNav_name() {
                return nav_name;
            }

            public String getNav_icon() {
                return nav_icon;
            }
        }

        /**
         * One game or tool.
         */
        public static class DataBean implements Serializable {

            private static final long serialVersionUID = 4193958390757662808L;
            private int id;
            private String name;
            private String icon;
            private String banner;
            private String slogan;
            /**
             * A text label from the reply, shown as it arrives.
             */
            private String class_name;
            /**
             * 3: a web game, opened at web_url.
             */
            private int type;
            /**
             * Size comes as text, as do score and virtual_num, so any numeric use needs parsing.
             */
            private String size;
            private String score;
            private String virtual_num;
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

            public String getBanner() {
                return banner;
            }

            public String getSlogan() {
                return slogan;
            }

            public String getClass_name() {
                return class_name;
            }

            public int getType() {
                return type;
            }

            public String getSize() {
                return size;
            }

            public String getScore() {
                return score;
            }

            public String getVirtual_num() {
                return virtual_num;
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
             * Links this entry to its download task; null clears it.
             */
            public void setEntity(DownloadEntity entity) {
                this.entity = entity;
            }
        }
    }
}
