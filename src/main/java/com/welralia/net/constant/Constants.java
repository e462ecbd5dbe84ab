/*
 * Holds the addresses the app calls: one base server address, from which all but two endpoints are
 * built by string concatenation, plus two absolute addresses that do not use it. Every member is a
 * public static final String, so callers only read them and nothing changes at run time. Each
 * value is a compile-time constant expression, so the compiler copies it into every class that
 * uses it. Changing an address here therefore means recompiling those classes too, not just this
 * one. The Chinese comment above each constant names the feature it serves.
 */
package com.welralia.net.constant;

/**
 * The class holds no instance state, only static constants. Each endpoint is written as url plus a
 * relative path with no leading slash, which relies on url ending in a slash. For example, url +
 * "index/home/index" gives the base address followed directly by index/home/index. Keep that form
 * when adding an endpoint, because a path that starts with a slash would put two slashes after the
 * host in the result.
 */
public class Constants {
    // 服务器地址
    public static final String url = "https://app.gamecenter.example/";


    /**
     * Unlike the endpoints below, this address and UPDATE_URL are complete absolute addresses
     * rather than paths joined to url. Changing the base server therefore leaves both of them
     * untouched. This one points at the user lookup path of the public Weibo API, reached over
     * HTTPS.
     */
    public static final String weibo = "https://api.weibo.com/2/users/show.json";

    // 获取版本更新
    public static final String UPDATE_URL = "https://download.gamecenter.example/index/api/android_ver.json";
    // 登录页面的获取手机验证码身份码
    public static final String GET_TOKEN = url + "index/login/gettoken";
    // 登录
    public static final String LOGIN = url + "index//person/login";
    // 登出
    public static final String LOGOUT = url + "index/person/loginout";
    // 登录页面的获取手机验证码短信
    public static final String GET_PHONE_CODE = url + "index/person/getcode";
    // 登录页面的手机注册
    public static final String REGISTER = url + "index/person/register";
    // 登录页面的手机登录验证身份码
    public static final String VERIFICATION_OTHER_LOGIN = url + "index/transport/transportlogin";
    // 上传文件
    public static final String UPLOAD_FILE = url + "index/upload/uploadfile";
    // 根据标签获取游戏列表
    public static final String HOME_TAB = url + "index/home/navdata";
    // 首页LIST换一批
    public static final String HOME_CHANGE = url + "index/home/renewgames";
    // 首页
    public static final String HOME = url + "index/home/index";
    // 修改用户名
    public static final String CHANGE_USERNAME = url + "index/person/replacenickname";
    // 修改用户头像
    public static final String CHANGE_USER_PHOTO = url + "index/person/replaceheadimgurl";
    // 获取游戏分享数据
    public static final String GET_SHARE_DATA = url + "index/home/getgameslink";
    // 获取游戏搜索数据
    public static final String SEARCH = url + "index/home/search";
    // 获取游戏下载list
    public static final String GAME_DOWNLOAD_RECORD = url + "index/person/gamesrecord";
    // 获取游戏list的profile
    public static final String GAME_DETAIL = url + "index/home/detail";
    // 获取游戏详情顶部轮播图
    public static final String GAME_DETAIL_BANNER = url + "index/home/notablelist";
    // 获取游戏评论的list
    public static final String COMMENT_LIST = url + "index/home/discusslist";
    // 查询用户是否已有评论
    public static final String CHECK_COMMENT = url + "index/home/checkdiscuss";
    // 用户提交评论
    public static final String USER_COMMIT_COMMENT = url + "index/home/discusssubmit";
    // 用户提交对评论或回复点赞
    public static final String USER_LIKE_COMMENT = url + "index/home/admiresubmit";
    // 用户提交对评论回复
    public static final String USER_REPLY_COMMENT = url + "index/home/replysubmit";
    // 最近下载游戏提交
    public static final String GAME_DOWNLOAD_POST = url + "index/person/record";
    // 测试游戏下载
    public static final String GAME_DOWNLOAD_TEST = url + "index/person/downloadgames";
    // 开服
    public static final String KAIFU = url + "index/kaifu/index";
    // 用户对评论或回复列表
    public static final String USER_REPLY_COMMENT_LIST = url + "index/home/replylist";
    // 最近下载删除
    public static final String GAME_DOWNLOAD_RECORD_DELETE = url + "index/person/removerecord";
    // 新增设备
    public static final String ADD_NEW_DEVICE = url + "index/transport/devicestatistics";
    // 支付宝支付下单
    public static final String ALIPAY_BUILD_ORDER = url + "index/transport/buildorder";
    // 支付宝支付查询订单
    public static final String ALIPAY_QUERY_ORDER = url + "index/transport/checkorder";
    // 微信支付下单
    public static final String WEIXIN_UNIFIEDORDER = url + "index/transport/unifiedorder";
    // 微信支付查询订单
    public static final String WEIXIN_QUERY_ORDER = url + "index/transport/queryorder";
    // 获取游戏类型的游戏List
    public static final String ALL_GAME_TYPE = url + "index/home/typegames";
    // 获取所有游戏
    public static final String ALL_GAME = url + "index/home/allgames";
    // 礼包商店
    public static final String GIFT_CENTER = url + "index/person/giftscenter";
    // 用户礼包领取记录
    public static final String GIFT_RECORD = url + "index/person/giftsrecord";
    // 领取礼包
    public static final String GET_GIFT = url + "index/person/getgift";

    // 获取排行榜
    public static final String RANKING = url + "index/ranking/index";
    // 获取排行榜游戏
    public static final String RANKING_TYPE = url + "index/ranking/listdata";
    // 获取QQ在线客服
    public static final String QQ_CHAT = url + "index/person/getcustomerservice";
    // 获取对应游戏的腾讯IM
    public static final String CHAT_RECOMMEND = url + "index/chat/getgroup";
    // 登录腾讯IM的群聊和私聊
    public static final String GET_IM_SIGN = url + "index/chat/createsign";
    // 加入群聊
    public static final String USER_JOIN_CHAT = url + "index/chat/joingroup";
    // 退出群聊
    public static final String USER_LOGOUT_CHAT = url + "index/chat/quitgroup";
    // 修改群规
    public static final String EDIT_GROUP_RULE = url + "index/chat/editgroupinfo";
    // 设置群管
    public static final String SET_GROUP_ADMIN = url + "index/chat/setgroupadmin";
    // 查询群信息
    public static final String CHAT_GROUP_INFO = url + "index/chat/getgroupinfo";
    // 解散群聊
    public static final String DISSOLVE_GROUP_CHAT = url + "index/chat/removegroup";
    // 踢人
    public static final String REMOVE_USER = url + "index/chat/removeuser";
    // 去除群管
    public static final String CANCEL_GROUP_ADMIN = url + "index/chat/removegroupadmin";
    // 封禁user
    public static final String BANNED_USER = url + "index/chat/banneduser";
    // 去封禁user
    public static final String CANCEL_BANNED_USER = url + "index/chat/removebanned";
    // 获取群聊成员
    public static final String GET_GROUP_MEMBERS = url + "index/chat/getgroupusers";
    // 获取投诉类型
    public static final String GET_COMPLAINTS_TYPE = url + "index/person/complaints";
    // 提交投诉
    public static final String POST_COMPLAINTS = url + "index/person/complaintssubmit";
}
