/*
 * Holds the chat tab's list of recommended groups. Each group carries its IM id, name, picture and
 * a join flag. is_join is the only value with a setter, so the join state is the one thing that
 * can change in place after it is filled.
 */
package com.welralia.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * The chat tab's hot groups (index/chat/getgroup).
 */
public class ChatFragmentModel implements Serializable {

    private static final long serialVersionUID = -59198170045419742L;
    /**
     * Null when never set, not an empty list.
     */
    private List<RecommendedGroupBean> recommended_group;

    public List<RecommendedGroupBean> getRecommended_group() {
        return recommended_group;
    }

    /**
     * One IM group.
     */
    public static class RecommendedGroupBean implements Serializable {

        private static final long serialVersionUID = -2836606891225817782L;
        /**
         * The IM group id.
         */
        private String groupid;
        /**
         * Display name; the IM id is kept separately in groupid.
         */
        private String groupname;
        /**
         * The group's picture.
         */
        private String groupurl;
        /**
         * 1: the user is in the group, 2: not.
         */
        private int is_join;

        public String getGroupid() {
            return groupid;
        }

        public String getGroupname() {
            return groupname;
        }

        public String getGroupurl() {
            return groupurl;
        }

        public int getIs_join() {
            return is_join;
        }

        /**
         * Stores any int as given, for example 1 after joining or 2 after leaving. No range is
         * checked here.
         */
        public void setIs_join(int is_join) {
            this.is_join = is_join;
        }
    }
}
