/*
 * Two unrelated reply shapes share this outer class. CareModel itself carries only the tab list,
 * while the nested Data is the reply for one tab's page. Data holds groups, each made of a NavBean
 * heading and a list of games. GameBean.setData is the only setter in the file, so a group's game
 * list is the one part that can be swapped after it is filled. NavInfoBean and DataBean here are
 * distinct classes from the types of the same names in the other models and cannot be passed for
 * them.
 */
package com.welralia.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * The home tab (index/home/index): its navigation tabs. A tab's page (index/home/navdata)
 * comes as Data.
 */
public class CareModel implements Serializable {

    /**
     * Pinned so that instances written by Java serialization still read back. Any other value
     * makes those older copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1790522644041442603L;
    /**
     * A reference field, so it is null, not an empty list, when never set.
     */
    private List<NavInfoBean> nav_info;

    public List<NavInfoBean> getNav_info() {
        return nav_info;
    }

    /**
     * One navigation tab.
     */
    public static class NavInfoBean implements Serializable {

        private static final long serialVersionUID = -2688365030541190410L;
        private String name;
        /**
         * The tab's numeric id; it stays 0 if the reply omits it, because that is an int field's
         * default.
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
     * A page of the home tab: groups of games.
     */
    public static class Data implements Serializable {

        private static final long serialVersionUID = 2834516975807454567L;
        /**
         * Null when the page has no groups key, so check it before iterating or sizing.
         */
        private List<GameBean> game;

        public List<GameBean> getGame() {
            return game;
        }

        /**
         * A featured game shown as a banner.
         */
        public static class TopGamesBean implements Serializable {

            /**
             * TopGamesBean is not held by Data or GameBean; it is a type of its own with the same
             * fields as DataBean except server_time.
             */
            private static final long serialVersionUID = 3313905149883626879L;
            private int id;
            private String name;
            private String icon;
            private String banner;
            private String slogan;
            /**
             * Kept as text, not a number, so sorting or comparing scores needs parsing first.
             * RankingListModel.DataBean holds its score as an int instead.
             */
            private String score;
            /**
             * Installs as text, e.g. "1.6萬".
             */
            private String virtual_num;
            /**
             * "1" shows the gift tag.
             */
            private String gift_switch;
            /**
             * "1" shows the chat tag.
             */
            private String chat_switch;
            /**
             * The video fields are plain strings with no check here; either may be null when the
             * reply leaves it out.
             */
            private String video_url;
            private String video_banner;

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

            public String getScore() {
                return score;
            }

            public String getVirtual_num() {
                return virtual_num;
            }

            public String getGift_switch() {
                return gift_switch;
            }

            public String getChat_switch() {
                return chat_switch;
            }

            public String getVideo_url() {
                return video_url;
            }

            public String getVideo_banner() {
                return video_banner;
            }
        }

        /**
         * One group: its navigation entry and its games.
         */
        public static class GameBean implements Serializable {

            private static final long serialVersionUID = 3816360926626352411L;
            /**
             * The group's heading; null if the reply has none.
             */
            private NavBean nav;
            /**
             * The games of this group. setData below may replace this list after it is filled.
             */
            private List<DataBean> data;

            public NavBean getNav() {
                return nav;
            }

            public List<DataBean> getData() {
                return data;
            }

            /**
             * Stores the given list itself, not a copy, so later changes to the caller's list show
             * up here too. Passing null leaves the group without games.
             */
            public void setData(List<DataBean> data) {
                this.data = data;
            }

            /**
             * The group's navigation entry.
             */
            public static class NavBean implements Serializable {

                private static final long serialVersionUID = -167500570019049142L;
                /**
                 * The entry's numeric id; 0 when absent. ToolsModel's NavBean has no such id.
                 */
                private int nav_id;
                private String nav_name;
                private String nav_icon;

                public int getNav_id() {
                    return nav_id;
                }

                public String getNav_name() {
                    return nav_name;
                }

                public String getNav_icon() {
                    return nav_icon;
                }
            }

            /**
             * One game of the group.
             */
            public static class DataBean implements Serializable {

                /**
                 * Shares all of TopGamesBean's fields plus server_time. The two are separate
                 * classes, so one cannot be used where the other is expected.
                 */
                private static final long serialVersionUID = -4582836939661081848L;
                private int id;
                private String name;
                private String icon;
                private String banner;
                private String slogan;
                private String score;
                /**
                 * Installs as text, e.g. "1.6萬".
                 */
                private String virtual_num;
                /**
                 * A string with no format imposed here; RankingListModel calls its field of this
                 * name the time a server opens.
                 */
                private String server_time;
                /**
                 * "1" shows the gift tag.
                 */
                private String gift_switch;
                /**
                 * "1" shows the chat tag.
                 */
                private String chat_switch;
                private String video_url;
                private String video_banner;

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

                public String getScore() {
                    return score;
                }

                public String getVirtual_num() {
                    return virtual_num;
                }

                public String getServer_time() {
                    return server_time;
                }

                public String getGift_switch() {
                    return gift_switch;
                }

                public String getChat_switch() {
                    return chat_switch;
                }

                public String getVideo_url() {
                    return video_url;
                }

                public String getVideo_banner() {
                    return video_banner;
                }
            }
        }
    }
}
