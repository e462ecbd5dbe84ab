/*
 * Holds the category list used to build the all-games tabs, plus a separate per-game type for one
 * category's list. DataBean is not a field of AllGameModel; it is its own reply type and only sits
 * under this class. No class here has setters, so nothing can change a value after it is filled.
 */
package com.welralia.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * All games (index/home/allgames): the categories, one tab each. A category's games
 * (index/home/typegames) come as a list of DataBean.
 */
public class AllGameModel implements Serializable {

    /**
     * Pinned for Java serialization: a different value makes copies written earlier fail to read.
     */
    private static final long serialVersionUID = -3845857765346006268L;
    /**
     * Null, not empty, when the reply lacks the key, so check it before iterating.
     */
    private List<NavInfoBean> nav_info;

    public List<NavInfoBean> getNav_info() {
        return nav_info;
    }

    /**
     * One category.
     */
    public static class NavInfoBean implements Serializable {

        private static final long serialVersionUID = 502665941534995620L;
        private String name;
        /**
         * The category's id; an int field stays 0 when never set.
         */
        private int nav_id;

        public String getName() {
            return name;
        }

        public int getNav_id() {
            return nav_id;
        }
    }

    /**
     * One game of a category.
     */
    public static class DataBean implements Serializable {

        /**
         * This DataBean is a different class from the DataBean types of the other models, even
         * where the fields match.
         */
        private static final long serialVersionUID = -3485126098031514383L;
        private int id;
        private String name;
        private String icon;
        private String banner;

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
    }
}
