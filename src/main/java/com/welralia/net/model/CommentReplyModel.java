/*
 * Holds a single review in full together with all of its replies and their count. The review and
 * the replies each carry their author's name, picture and medals directly, not through a nested
 * user object. The review's like count is the only value that can change after it is filled.
 */
package com.welralia.net.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A review with its replies (index/home/replylist).
 */
public class CommentReplyModel implements Serializable {

    private static final long serialVersionUID = 1765498949378398953L;
    /**
     * Reply count from the server, held apart from reply_info, so it can differ from that list's
     * size.
     */
    private int reply_num;
    private DiscussInfoBean discuss_info;
    /**
     * The replies; null when never set.
     */
    private List<ReplyInfoBean> reply_info;

    public int getReply_num() {
        return reply_num;
    }

    public DiscussInfoBean getDiscuss_info() {
        return discuss_info;
    }

    public List<ReplyInfoBean> getReply_info() {
        return reply_info;
    }

    /**
     * The review. A medal is lit when its value is 2.
     */
    public static class DiscussInfoBean implements Serializable {

        private static final long serialVersionUID = -4030321804720155239L;
        private String nickname;
        private String headimgurl;
        private String content;
        private String createtime;
        private int admire_num;
        /**
         * Medal flags: 2 means lit, per the class comment.
         */
        private int medal_first;
        private int medal_second;
        private int medal_third;
        /**
         * Declared as ArrayList, not List, so callers that need that concrete type get it without
         * a copy.
         */
        private ArrayList<String> images;

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public int getAdmire_num() {
            return admire_num;
        }

        /**
         * The only setter in this file, for example to raise the count by one after a like.
         */
        public void setAdmire_num(int admire_num) {
            this.admire_num = admire_num;
        }

        public int getMedal_first() {
            return medal_first;
        }

        public int getMedal_second() {
            return medal_second;
        }

        public int getMedal_third() {
            return medal_third;
        }

        public ArrayList<String> getImages() {
            return images;
        }
    }

    /**
     * One reply.
     */
    public static class ReplyInfoBean implements Serializable {

        private static final long serialVersionUID = -1031062056202827542L;
        private String nickname;
        private String headimgurl;
        private String content;
        private String createtime;
        /**
         * The reply author's medal flags, read in the same way as the review's.
         */
        private int medal_first;
        private int medal_second;
        private int medal_third;

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public int getMedal_first() {
            return medal_first;
        }

        public int getMedal_second() {
            return medal_second;
        }

        public int getMedal_third() {
            return medal_third;
        }
    }
}
