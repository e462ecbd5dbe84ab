// Stand-in replacement server for the app's backend (stubs/server): accounts (index/login,
// index/person), uploads (index/upload) and the partner login and payment orders (index/transport).
package com.g925.server;

import com.g925.server.StubServer.Api;
import com.g925.server.StubServer.Reply;
import com.g925.server.StubServer.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import static com.g925.server.Store.obj;
import static com.g925.server.StubServer.Reply.fail;
import static com.g925.server.StubServer.Reply.info;
import static com.g925.server.StubServer.Reply.ok;

class PersonApi {
    private final Store store;
    private final Path uploads;
    private int nextFile = 1;

    PersonApi(Store store, Map<String, Api> routes, Path uploads) {
        this.store = store;
        this.uploads = uploads;
        routes.put("login/gettoken", this::gettoken);
        routes.put("person/getcode", this::getcode);
        routes.put("person/login", this::login);
        routes.put("person/register", this::register);
        routes.put("person/loginout", this::loginout);
        routes.put("person/replacenickname", this::replacenickname);
        routes.put("person/replaceheadimgurl", this::replaceheadimgurl);
        routes.put("person/gamesrecord", this::gamesrecord);
        routes.put("person/record", this::record);
        routes.put("person/removerecord", this::removerecord);
        routes.put("person/downloadgames", this::downloadgames);
        routes.put("person/giftscenter", this::giftscenter);
        routes.put("person/getgift", this::getgift);
        routes.put("person/giftsrecord", this::giftsrecord);
        routes.put("person/complaints", r -> ok(store.data.complaints));
        routes.put("person/complaintssubmit", this::complaintssubmit);
        routes.put("person/getcustomerservice", r -> ok(obj("wx", store.data.service.get("wx"), "qq", store.data.service.get("qq"))));
        routes.put("upload/uploadfile", this::uploadfile);
        routes.put("transport/devicestatistics", this::devicestatistics);
        routes.put("transport/transportlogin", this::transportlogin);
        routes.put("transport/buildorder", r -> order(r, "alipay"));
        routes.put("transport/unifiedorder", r -> order(r, "wxpay"));
        routes.put("transport/checkorder", this::queryorder);
        routes.put("transport/queryorder", this::queryorder);
    }

    private Store.User user(Req r) {
        return store.user(r.num("user_id", 0));
    }

    private Reply gettoken(Req r) {
        return ok(obj("access_token", store.token(), "expires_in", 7200));
    }

    private Reply getcode(Req r) {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
        String code = String.format("%06d", store.random.nextInt(1000000));
        store.codes.put(mobile, code);
        System.out.println("[g925] SMS to " + mobile + ": your code is " + code);
        return info("验证码已发送");
    }

    private Reply login(Req r) {
        int type = r.num("type", 1);
        if (type != 1) return platform(r, type);
        String mobile = r.str("mobile");
        String error = store.useCode(mobile, r.str("code"));
        if (error != null) return fail(error);
        Store.User u = store.userByMobile(mobile);
        return ok(store.login(u != null ? u : store.newUser(mobile, "", "")));
    }

    /** A platform identity (2 WeChat, 3 QQ, 4 Weibo) logs in once a phone is bound to it, else 403. */
    private Reply platform(Req r, int type) {
        if (type < 2 || type > 4 || r.str("openid").isEmpty()) return fail("不支持的登录方式");
        Integer id = store.bindings.get(type + ":" + r.str("openid"));
        if (id == null) return new Reply(200, 403, obj("info", "请先绑定手机号"));
        return ok(store.login(store.user(id)));
    }

    private Reply register(Req r) {
        int type = r.num("type", 1);
        String mobile = r.str("mobile");
        if (type != 1 && mobile.isEmpty()) return platform(r, type);
        if (type != 1 && (type < 2 || type > 4 || r.str("openid").isEmpty())) return fail("不支持的登录方式");
        String error = store.useCode(mobile, r.str("code"));
        if (error != null) return fail(error);
        Store.User u = store.userByMobile(mobile);
        if (type == 1) {
            if (u != null) return fail("该手机号已注册，请直接登录");
            u = store.newUser(mobile, "", "");
        } else {
            if (u == null) u = store.newUser(mobile, r.str("nickname"), r.str("headimgurl"));
            store.bindings.put(type + ":" + r.str("openid"), u.user_id);
        }
        return ok(store.login(u));
    }

    private Reply loginout(Req r) {
        Store.User u = r.str("token").isEmpty() ? user(r) : store.userByToken(r.str("token"));
        if (u != null) u.token = null;
        return info("已退出登录");
    }

    private Reply replacenickname(Req r) {
        Store.User u = user(r);
        String name = r.str("nickname");
        if (u == null) return fail("请先登录");
        if (name.isEmpty() || name.length() > 20) return fail("昵称长度应为1-20个字符");
        u.nickname = name;
        return info("修改成功");
    }

    private Reply replaceheadimgurl(Req r) {
        Store.User u = user(r);
        if (u == null) return fail("请先登录");
        if (r.str("imgurl").isEmpty()) return fail("头像地址为空");
        u.headimgurl = r.str("imgurl");
        return info("修改成功");
    }

    private Reply gamesrecord(Req r) {
        List<Object> list = new ArrayList<>();
        Store.User u = user(r);
        if (u == null) return ok(list);
        for (Map.Entry<Integer, Long> e : store.records(u.user_id, r.num("type", 1)).entrySet()) {
            Store.Game g = store.games.get(e.getKey());
            list.add(0, obj("games_id", g.id, "name", g.name, "icon", store.img("game" + g.id + "_icon"), "size", g.size,
                    "createtime", e.getValue()));
        }
        return ok(list);
    }

    private Reply record(Req r) {
        Store.User u = user(r);
        Store.Game g = store.games.get(r.num("games_id", 0));
        if (u == null) return fail("请先登录");
        if (g == null) return fail("游戏不存在");
        Map<Integer, Long> records = store.records(u.user_id, r.num("type", 1));
        records.remove(g.id);
        records.put(g.id, Store.now());
        return info("记录成功");
    }

    private Reply removerecord(Req r) {
        Store.User u = user(r);
        if (u == null) return fail("请先登录");
        Map<Integer, Long> records = store.records(u.user_id, r.num("type", 1));
        int removed = 0;
        for (String id : r.str("games_arr").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (id.matches("\\d+") && records.remove(Integer.parseInt(id)) != null) removed++;
        }
        return info("已删除" + removed + "条记录");
    }

    private Reply downloadgames(Req r) {
        Store.Game g = store.games.get(r.num("games_id", 0));
        if (user(r) == null) return fail("请先登录");
        if (g == null) return fail("游戏不存在");
        if ("3".equals(g.type)) return fail("网页游戏无需下载，请直接打开");
        return ok(obj("info", "开始下载", "url", store.game(g).get("android_url")));
    }

    private Reply giftscenter(Req r) {
        Store.User u = user(r);
        List<Object> list = new ArrayList<>();
        for (Store.Gift gift : store.gifts(r.num("type", 1) == 2 ? r.num("games_id", 0) : 0)) {
            boolean got = u != null && store.claims.containsKey(u.user_id + ":" + gift.gifts_id);
            list.add(obj("gifts_id", gift.gifts_id, "games_id", gift.games_id, "name", gift.name, "title", gift.title,
                    "icon", store.img("game" + gift.games_id + "_icon"), "label", gift.label, "is_get", got ? 1 : 2));
        }
        return ok(list);
    }

    private Reply getgift(Req r) {
        Store.User u = user(r);
        Store.Gift gift = store.gift(r.num("gifts_id", 0));
        if (u == null) return fail("请先登录");
        if (gift == null) return fail("礼包不存在");
        if (store.claims.containsKey(u.user_id + ":" + gift.gifts_id)) return fail("您已领取过该礼包");
        if (gift.codes.isEmpty()) return fail("礼包已领完");
        Store.Claim c = new Store.Claim();
        c.gifts_id = gift.gifts_id;
        c.cdkey = gift.codes.remove(0);
        c.time = Store.now();
        store.claims.put(u.user_id + ":" + gift.gifts_id, c);
        return ok(obj("info", "领取成功", "cdkey", c.cdkey));
    }

    private Reply giftsrecord(Req r) {
        List<Object> list = new ArrayList<>();
        Store.User u = user(r);
        for (Map.Entry<String, Store.Claim> e : store.claims.entrySet()) {
            if (u == null || !e.getKey().startsWith(u.user_id + ":")) continue;
            Store.Claim c = e.getValue();
            Store.Gift g = store.gift(c.gifts_id);
            list.add(0, obj("name", g.name, "title", g.title, "gettime", Store.time(c.time), "cdkey", c.cdkey,
                    "icon", store.img("game" + g.games_id + "_icon")));
        }
        return ok(list);
    }

    private Reply complaintssubmit(Req r) {
        Store.User u = user(r);
        boolean known = false;
        for (Store.Complaint t : store.data.complaints) known |= t.complaints_id == r.num("complaints_id", 0);
        if (u == null) return fail("请先登录");
        if (!known) return fail("投诉类型不存在");
        if (r.str("content").isEmpty()) return fail("投诉内容不能为空");
        if (!r.str("contact").isEmpty() && !r.str("contact").matches("1\\d{10}")) return fail("联系电话格式不正确");
        store.complaints.add(obj("user_id", u.user_id, "complaints_id", r.num("complaints_id", 0), "content", r.str("content"),
                "images", r.str("images"), "contact", r.str("contact"), "time", Store.now()));
        return info("提交成功，我们会尽快处理");
    }

    private Reply uploadfile(Req r) throws Exception {
        if (r.files.isEmpty()) return fail("未收到文件");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < r.files.size(); i++) {
            String ext = r.fileNames.get(i)[1].replaceAll(".*?(\\.\\w{1,5})?$", "$1").toLowerCase(Locale.ROOT);
            String name = "f" + (nextFile++) + (ext.isEmpty() ? ".bin" : ext);
            Files.write(uploads.resolve(name), r.files.get(i));
            urls.add(store.base + "upload/" + name);
        }
        return ok(obj("info", "上传成功", "url", String.join(",", urls)));
    }

    private Reply devicestatistics(Req r) {
        if (r.str("device_number").isEmpty()) return fail("设备号为空");
        return info(store.devices.add(r.str("device_number")) ? "新增设备" : "设备已记录");
    }

    private Reply transportlogin(Req r) {
        Store.User u = store.userByToken(r.str("token"));
        if (u == null) return fail("登录已失效，请重新登录");
        if (r.str("appid").isEmpty() || r.str("package").isEmpty()) return fail("应用参数错误");
        System.out.println("[g925] user " + u.user_id + " authorised " + r.str("package"));
        return info("授权成功");
    }

    /** Creates an order; nothing pays it here, so querying it answers unpaid. */
    private Reply order(Req r, String kind) {
        Store.User u = user(r);
        double fee;
        try {
            fee = Double.parseDouble(r.str("total_fee"));
        } catch (NumberFormatException e) {
            fee = 0;
        }
        if (u == null) return fail("请先登录");
        if (r.str("appid").isEmpty()) return fail("应用参数错误");
        if (fee <= 0) return fail("订单金额错误");
        String no = "G925" + Store.now() + String.format("%04d", store.nextOrder++);
        String goods = r.str("goods_name").isEmpty() ? r.str("body") : r.str("goods_name");
        store.orders.put(no, obj("kind", kind, "user_id", u.user_id, "appid", r.str("appid"), "total_fee", r.str("total_fee"),
                "goods_name", goods, "vendor_order_no", r.str("vendor_order_no")));
        Map<String, String> pay = store.data.pay;
        if (kind.equals("alipay")) {
            // Alipay's own app-pay order string puts the order fields inside a JSON biz_content
            // parameter and signs the string with the merchant's RSA private key, naming the
            // method in sign_type. This stub instead puts out_trade_no, subject and total_amount
            // at the top level and sets sign to a plain SHA-256 hex digest of the string, so
            // Alipay has no signature it can verify.
            String order = "app_id=" + pay.get("alipay_appid") + "&method=alipay.trade.app.pay&out_trade_no=" + no
                    + "&subject=" + URLEncoder.encode(goods, StandardCharsets.UTF_8) + "&total_amount=" + r.str("total_fee");
            return ok(obj("orderString", order + "&sign=" + Store.hash("SHA-256", order), "out_trade_no", no));
        }
        String timestamp = String.valueOf(Store.now());
        String nonce = store.token().substring(0, 16);
        // WeChat Pay gives out the prepay id as the answer to its unified-order call. Here it is
        // made locally as "wx" followed by the first 24 hex digits of the MD5 of the order number.
        String prepay = "wx" + Store.hash("MD5", no).substring(0, 24);
        // WeChat Pay's APP signature adds "&key=" and the merchant API key to these sorted fields
        // before taking the uppercase MD5. This stub hashes the fields without any key.
        String sign = Store.hash("MD5", "appid=" + pay.get("wx_appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + pay.get("partnerid") + "&prepayid=" + prepay + "&timestamp=" + timestamp).toUpperCase(Locale.ROOT);
        return ok(obj("appid", pay.get("wx_appid"), "partnerid", pay.get("partnerid"), "prepayid", prepay, "noncestr", nonce,
                "timestamp", timestamp, "sign", sign, "out_trade_no", no));
    }

    private Reply queryorder(Req r) {
        return fail(store.orders.containsKey(r.str("out_trade_no")) ? "订单未支付" : "订单不存在");
    }
}
