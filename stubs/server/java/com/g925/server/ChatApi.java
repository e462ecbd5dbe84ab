// Stand-in replacement server for the app's backend (stubs/server): the chat groups (index/chat) -
// IM signatures, joining, leaving and dissolving groups, admins, bans, removals and group notices.
package com.g925.server;

import com.g925.server.StubServer.Api;
import com.g925.server.StubServer.Reply;
import com.g925.server.StubServer.Req;

import java.util.*;

import static com.g925.server.Store.obj;
import static com.g925.server.StubServer.Reply.fail;
import static com.g925.server.StubServer.Reply.info;
import static com.g925.server.StubServer.Reply.ok;

class ChatApi {
    /** How long a ban lasts, in seconds. */
    private static final long BAN = 24 * 3600;
    private static final List<String> ROLES = Arrays.asList("Owner", "Admin", "Member");
    private final Store store;
    private final String secret;

    ChatApi(Store store, Map<String, Api> routes) {
        this.store = store;
        secret = store.token();
        routes.put("chat/createsign", this::createsign);
        routes.put("chat/getgroup", this::getgroup);
        routes.put("chat/joingroup", this::joingroup);
        routes.put("chat/getgroupinfo", this::getgroupinfo);
        routes.put("chat/getgroupusers", this::getgroupusers);
        routes.put("chat/quitgroup", this::quitgroup);
        routes.put("chat/removegroup", this::removegroup);
        routes.put("chat/editgroupinfo", this::editgroupinfo);
        routes.put("chat/setgroupadmin", r -> admin(r, "Member", "Admin", "设置管理员成功"));
        routes.put("chat/removegroupadmin", r -> admin(r, "Admin", "Member", "已取消管理员"));
        routes.put("chat/banneduser", r -> members(r, "ban"));
        routes.put("chat/removebanned", r -> members(r, "unban"));
        routes.put("chat/removeuser", r -> members(r, "remove"));
    }

    /** The caller, by IM id when sent, else by user id. */
    private Store.User caller(Req r) {
        return r.str("tencent_im").isEmpty() ? store.user(r.num("user_id", 0)) : store.userByIm(r.str("tencent_im"));
    }

    private Reply createsign(Req r) {
        Store.User u = store.userByIm(r.str("tencent_im"));
        if (u == null) return fail("IM账号不存在");
        long expire = Store.now() + 7 * 24 * 3600;
        // The sign is Base64 of "im:expiry:SHA-256(im + expiry + secret)", with an expiry seven
        // days ahead. A UserSig for Tencent's IM service is instead a zlib-compressed JSON ticket
        // signed with HMAC-SHA256, written in a URL-safe Base64 variant, so that service would not
        // accept this sign.
        return ok(obj("sign", Base64.getEncoder().encodeToString((u.tencent_im + ":" + expire + ":"
                + Store.hash("SHA-256", u.tencent_im + expire + secret)).getBytes())));
    }

    private Reply getgroup(Req r) {
        Store.User u = caller(r);
        List<Object> list = new ArrayList<>();
        for (Store.Group g : store.data.groups) {
            list.add(obj("groupid", g.groupid, "groupname", g.name, "groupurl", store.img("group_" + g.groupid),
                    "is_join", store.member(g, u) != null ? 1 : 2));
        }
        return ok(obj("recommended_group", list));
    }

    private Reply joingroup(Req r) {
        Store.User u = caller(r);
        Store.Group g = r.num("type", 1) == 2 ? store.groupOfGame(r.num("games_id", 0)) : store.group(r.str("groupid"));
        if (u == null) return fail("请先登录");
        if (g == null) return fail("群聊不存在");
        if (store.member(g, u) == null) {
            Store.Member m = new Store.Member();
            m.user_id = u.user_id;
            m.role = "Member";
            g.members.add(m);
        }
        return ok(obj("info", "加入成功", "groupid", g.groupid, "groupname", g.name));
    }

    private Reply getgroupinfo(Req r) {
        Store.Group g = store.group(r.str("groupid"));
        if (g == null) return fail("群聊不存在");
        Store.Member me = store.member(g, caller(r));
        return ok(obj("ActionStatus", "OK", "ErrorCode", 0, "ErrorInfo", "", "UserRole", me == null ? "NotMember" : me.role,
                "GroupInfo", Collections.singletonList(obj("ErrorCode", 0, "GroupId", g.groupid, "Name", g.name,
                        "Introduction", g.introduction, "Notification", g.notification, "FaceUrl", store.img("group_" + g.groupid),
                        "CreateTime", g.created, "MemberNum", g.members.size()))));
    }

    /** Owner first, then admins, then members; paged when page and size are sent. */
    private Reply getgroupusers(Req r) {
        Store.Group g = store.group(r.str("groupid"));
        if (g == null) return fail("群聊不存在");
        List<Store.Member> all = new ArrayList<>(g.members);
        all.sort(Comparator.comparingInt(m -> ROLES.indexOf(m.role)));
        List<Object> list = new ArrayList<>();
        for (Store.Member m : Store.page(all, r.num("page", 0), r.num("size", 0))) {
            Store.User u = store.user(m.user_id);
            list.add(obj("nickname", u.nickname, "headimgurl", u.headimgurl, "tencent_im", u.tencent_im, "role", m.role,
                    "banned_time", m.banned > Store.now() ? m.banned : 0));
        }
        return ok(list);
    }

    private Reply quitgroup(Req r) {
        Store.Group g = store.group(r.str("groupid"));
        Store.Member me = store.member(g, caller(r));
        if (me == null) return fail("您不在该群聊中");
        if (me.role.equals("Owner")) return fail("群主不能退出群聊，请解散群聊");
        g.members.remove(me);
        return info("已退出群聊");
    }

    private Reply removegroup(Req r) {
        Store.Group g = store.group(r.str("groupid"));
        Store.Member me = store.member(g, caller(r));
        if (me == null || !me.role.equals("Owner")) return fail("只有群主可以解散群聊");
        store.data.groups.remove(g);
        return info("群聊已解散");
    }

    private Reply editgroupinfo(Req r) {
        Store.Group g = store.group(r.str("groupid"));
        Store.Member me = store.member(g, caller(r));
        boolean intro = r.num("type", 1) == 1;
        String text = r.str(intro ? "groupintro" : "groupnotice");
        if (me == null || me.role.equals("Member")) return fail("只有群主和管理员可以修改");
        if (text.isEmpty()) return fail(intro ? "群简介不能为空" : "群规不能为空");
        if (text.length() > (intro ? 100 : 80)) return fail(intro ? "群简介不能超过100字" : "群规不能超过80字");
        if (intro) g.introduction = text;
        else g.notification = text;
        return info("修改成功");
    }

    /** Only the owner sets or cancels admins. */
    private Reply admin(Req r, String from, String to, String done) {
        Store.Group g = store.group(r.str("groupid"));
        Store.Member me = store.member(g, caller(r));
        Store.Member other = store.member(g, store.userByIm(r.str("other_tencent_im")));
        if (me == null || !me.role.equals("Owner")) return fail("只有群主可以设置管理员");
        if (other == null || !other.role.equals(from)) return fail(from.equals("Admin") ? "该成员不是管理员" : "只能设置普通成员为管理员");
        other.role = to;
        return info(done);
    }

    /** Bans, unbans or removes the members in im_arr ("[a, b]"): the owner may act on anyone else, an admin on members. */
    private Reply members(Req r, String action) {
        Store.Group g = store.group(r.str("groupid"));
        Store.Member me = store.member(g, caller(r));
        if (me == null || me.role.equals("Member")) return fail("没有操作权限");
        List<Store.Member> targets = new ArrayList<>();
        for (String im : r.str("im_arr").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            Store.Member other = store.member(g, im.isEmpty() ? null : store.userByIm(im));
            if (other == null) return fail("成员不在群聊中");
            if (other == me || ROLES.indexOf(other.role) <= ROLES.indexOf(me.role)) return fail("不能操作该成员");
            targets.add(other);
        }
        for (Store.Member other : targets) {
            if (action.equals("remove")) g.members.remove(other);
            else other.banned = action.equals("ban") ? Store.now() + BAN : 0;
        }
        return info(action.equals("remove") ? "已移出群聊" : action.equals("ban") ? "已禁言" : "已解除禁言");
    }
}
