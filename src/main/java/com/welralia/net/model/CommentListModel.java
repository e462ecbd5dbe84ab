/*
 * Holds one page of a game's reviews plus the count of users taking part. Each review carries its
 * author as a nested UserinfoBean and a short list of replies. The like count, the reply count and
 * the reply list have setters, so they can change after a page is filled. The reply count and the
 * reply list are separate fields: nothing here keeps them in step.
 */
package com.welralia.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a game's reviews (index/home/discusslist).
 */
public class CommentListModel implements Serializable {

    private static final long serialVersionUID = 719148337640148040L;
    /**
     * How many users took part.
     */
    private int join_num;
    /**
     * The reviews of this page; null when never set.
     */
    private List<DiscussinfoBean> discussinfo;

    public int getJoin_num() {
        return join_num;
    }

    public List<DiscussinfoBean> getDiscussinfo() {
        return discussinfo;
    }

    /**
     * One review.
     */
    public static class DiscussinfoBean implements Serializable {

        private static final long serialVersionUID = -3517485039041188893L;
        private int id;
        private String content;
        private String createtime;
        /**
         * Like count; setAdmire_num can replace it, for example to raise it by one after a like.
         */
        private int admire_num;
        private int reply_num;
        /**
         * Picture addresses for the review; may be null or empty.
         */
        private List<String> images;
        /**
         * The author, nested here, whereas CommentReplyModel spreads the same values flat across
         * its own fields.
         */
        private UserinfoBean userinfo;
        /**
         * The replies carried with the review. Their number need not equal reply_num, since each
         * is set on its own.
         */
        private List<ReplyinfoBean> replyinfo;

        public int getId() {
            return id;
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

        public void setAdmire_num(int admire_num) {
            this.admire_num = admire_num;
        }

        public int getReply_num() {
            return reply_num;
        }

        /**
         * Changing this count does not touch replyinfo.
         */
        public void setReply_num(int reply_num) {
            this.reply_num = reply_num;
        }

        public List<String> getImages() {
            return images;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public List<ReplyinfoBean> getReplyinfo() {
            return replyinfo;
        }

        /**
         * Stores the given list itself, not a copy.
         */
        public void setReplyinfo(List<ReplyinfoBean> replyinfo) {
            this.replyinfo = replyinfo;
        }

        /**
         * The reviewer. A medal is lit when its value is 2.
         */
        public static class UserinfoBean implements Serializable {

            private static final long serialVersionUID = 1372226251227467948L;
            private String nickname;
            private String headimgurl;
            /**
             * Each medal is an int flag; per the class comment, 2 means lit and any other value
             * means not lit.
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

        /**
         * A reply shown under the review.
         */
        public static class ReplyinfoBean implements Serializable {

            private static final long serialVersionUID = 3064266956213449359L;
            private String nickname;
            private String content;

            public String getNickname() {
                return nickname;
            }

            /**
             * Reply fields can be set, so a reply can be built in place with a nickname and
             * content.
             */
            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
