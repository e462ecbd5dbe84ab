// Stand-in replacement server for the app's backend (stubs/server): the game catalogue, detail,
// comments and replies, search (index/home), and the ranking and server-opening lists
// (index/ranking, index/kaifu).
package com.g925.server;

import com.g925.server.StubServer.Api;
import com.g925.server.StubServer.Reply;
import com.g925.server.StubServer.Req;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static com.g925.server.Store.obj;
import static com.g925.server.StubServer.Reply.fail;
import static com.g925.server.StubServer.Reply.info;
import static com.g925.server.StubServer.Reply.ok;

class HomeApi {
    /** Games shown per section; "换一批" moves a section on by this many. */
    private static final int BATCH = 4;
    private final Store store;

    HomeApi(Store store, Map<String, Api> routes) {
        this.store = store;
        routes.put("home/index", r -> ok(obj("nav_info", store.data.navs)));
        routes.put("home/navdata", this::navdata);
        routes.put("home/renewgames", this::renewgames);
        routes.put("home/allgames", this::allgames);
        routes.put("home/typegames", this::typegames);
        routes.put("home/detail", this::detail);
        routes.put("home/notablelist", this::notablelist);
        routes.put("home/discusslist", this::discusslist);
        routes.put("home/checkdiscuss", this::checkdiscuss);
        routes.put("home/discusssubmit", this::discusssubmit);
        routes.put("home/admiresubmit", this::admiresubmit);
        routes.put("home/replylist", this::replylist);
        routes.put("home/replysubmit", this::replysubmit);
        routes.put("home/getgameslink", this::getgameslink);
        routes.put("home/search", this::search);
        routes.put("ranking/index", r -> lists("ranking"));
        routes.put("kaifu/index", r -> lists("kaifu"));
        routes.put("ranking/listdata", this::listdata);
    }

    private Store.Section section(int navId) {
        for (Store.Section sec : store.data.sections) if (sec.nav_id == navId) return sec;
        return null;
    }

    private List<Object> batch(Store.Section sec) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < Math.min(BATCH, sec.games.size()); i++) ids.add(sec.games.get((sec.offset + i) % sec.games.size()));
        return store.games(ids);
    }

    private Reply navdata(Req r) {
        List<Object> groups = new ArrayList<>();
        for (Store.Section sec : store.data.sections) {
            if (sec.parent != r.num("nav_id", 0)) continue;
            groups.add(obj("nav", obj("nav_id", sec.nav_id, "nav_name", sec.nav_name, "nav_icon", store.img("nav" + sec.nav_id)),
                    "data", batch(sec)));
        }
        return groups.isEmpty() ? fail("栏目不存在") : ok(obj("game", groups));
    }

    private Reply renewgames(Req r) {
        Store.Section sec = section(r.num("nav_id", 0));
        if (sec == null) return fail("栏目不存在");
        if (sec.games.size() > BATCH) sec.offset = (sec.offset + BATCH) % sec.games.size();
        return ok(batch(sec));
    }

    private Reply allgames(Req r) {
        List<Object> navs = new ArrayList<>();
        for (Map.Entry<String, String> type : new TreeMap<>(store.data.types).entrySet()) {
            for (Store.Game g : store.games.values()) {
                if (!g.type.equals(type.getKey())) continue;
                navs.add(obj("nav_id", Integer.parseInt(type.getKey()), "name", type.getValue()));
                break;
            }
        }
        return ok(obj("nav_info", navs));
    }

    private Reply typegames(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Game g : store.games.values()) if (g.type.equals(r.str("nav_id"))) list.add(store.game(g));
        return ok(list);
    }

    private Reply detail(Req r) {
        Store.Game g = store.games.get(r.num("games_id", 0));
        if (g == null) return new Reply(401, 401, obj("info", "游戏不存在"));
        Map<String, Object> m = store.game(g);
        List<String> shots = new ArrayList<>();
        for (int i = 1; i <= 3; i++) shots.add(store.img("game" + g.id + "_shot" + i));
        List<Store.Gift> gifts = store.gifts(g.id);
        m.put("version", g.version);
        m.put("label", g.label);
        m.put("game_desc", "<p>" + g.desc + "</p>");
        m.put("software_desc", "<p>" + g.news + "</p>");
        m.put("intro_images", String.join(",", shots));
        m.put("download_time", Math.round(Float.parseFloat(g.size.replaceAll("[^\\d.]", "")) / 5f * 10) / 10f);
        m.put("discuss_num", store.comments(g.id).size());
        m.put("gifts_id", gifts.isEmpty() ? 0 : gifts.get(0).gifts_id);
        return ok(m);
    }

    private Reply notablelist(Req r) {
        List<Store.Comment> all = new ArrayList<>(store.data.comments);
        all.sort(Comparator.comparingInt((Store.Comment c) -> -c.likes.size()).thenComparingLong(c -> -c.time));
        List<Object> list = new ArrayList<>();
        for (Store.Comment c : Store.page(all, 1, 5)) {
            Store.User u = store.user(c.user_id);
            list.add(obj("nickname", u.nickname, "headimgurl", u.headimgurl, "content", c.content));
        }
        return ok(list);
    }

    private Map<String, Object> post(Store.Comment c) {
        Map<String, Object> m = store.author(c.user_id);
        m.put("content", c.content);
        m.put("createtime", Store.time(c.time));
        m.put("admire_num", c.likes.size());
        m.put("images", c.images);
        return m;
    }

    private Reply discusslist(Req r) {
        List<Store.Comment> all = store.comments(r.num("games_id", 0));
        Set<Integer> people = new HashSet<>();
        for (Store.Comment c : all) {
            people.add(c.user_id);
            for (Store.Reply reply : c.replies) people.add(reply.user_id);
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Comment c : Store.page(all, r.num("page", 1), r.num("size", 10))) {
            List<Object> replies = new ArrayList<>();
            for (Store.Reply reply : Store.page(c.replies, 1, 2)) {
                replies.add(obj("nickname", store.user(reply.user_id).nickname, "content", reply.content));
            }
            rows.add(obj("id", c.id, "content", c.content, "createtime", Store.time(c.time), "admire_num", c.likes.size(),
                    "reply_num", c.replies.size(), "images", c.images, "userinfo", store.author(c.user_id), "replyinfo", replies));
        }
        return ok(obj("join_num", people.size(), "discussinfo", rows));
    }

    /** Null when this user may review this game, else the message to show. */
    private String cannotReview(Req r) {
        if (store.user(r.num("user_id", 0)) == null) return "请先登录";
        if (!store.games.containsKey(r.num("games_id", 0))) return "游戏不存在";
        for (Store.Comment c : store.comments(r.num("games_id", 0))) {
            if (c.user_id == r.num("user_id", 0)) return "您已经评论过该游戏";
        }
        return null;
    }

    private Reply checkdiscuss(Req r) {
        String error = cannotReview(r);
        return error != null ? fail(error) : info("可以评论");
    }

    private Reply discusssubmit(Req r) {
        String error = cannotReview(r);
        if (error != null) return fail(error);
        if (r.str("content").isEmpty()) return fail("评论内容不能为空");
        List<Integer> scores = Arrays.asList(r.num("picture_score", 5), r.num("play_score", 5), r.num("pay_score", 5));
        for (int score : scores) if (score < 1 || score > 5) return fail("评分应为1-5星");
        Store.Comment c = new Store.Comment();
        c.id = store.nextComment++;
        c.games_id = r.num("games_id", 0);
        c.user_id = r.num("user_id", 0);
        c.content = r.str("content");
        c.scores = scores;
        c.time = Store.now();
        for (String url : r.str("images").split(",")) if (!url.isEmpty()) c.images.add(url);
        store.data.comments.add(c);
        return info("评论成功");
    }

    private Reply admiresubmit(Req r) {
        Store.Comment c = store.comment(r.num("discuss_id", 0));
        if (store.user(r.num("user_id", 0)) == null) return fail("请先登录");
        if (c == null) return fail("评论不存在");
        return c.likes.add(r.num("user_id", 0)) ? info("点赞成功") : fail("您已经点过赞了");
    }

    private Reply replylist(Req r) {
        Store.Comment c = store.comment(r.num("discuss_id", 0));
        if (c == null) return fail("评论不存在");
        List<Object> rows = new ArrayList<>();
        for (Store.Reply reply : Store.page(c.replies, r.num("page", 1), r.num("size", 10))) {
            Map<String, Object> m = store.author(reply.user_id);
            m.put("content", reply.content);
            m.put("createtime", Store.time(reply.time));
            rows.add(m);
        }
        return ok(obj("reply_num", c.replies.size(), "discuss_info", post(c), "reply_info", rows));
    }

    private Reply replysubmit(Req r) {
        Store.Comment c = store.comment(r.num("discuss_id", 0));
        if (store.user(r.num("user_id", 0)) == null) return fail("请先登录");
        if (c == null) return fail("评论不存在");
        if (r.str("content").isEmpty()) return fail("回复内容不能为空");
        Store.Reply reply = new Store.Reply();
        reply.user_id = r.num("user_id", 0);
        reply.content = r.str("content");
        reply.time = Store.now();
        c.replies.add(reply);
        return info("回复成功");
    }

    private Reply getgameslink(Req r) {
        Store.Game g = store.games.get(r.num("games_id", 0));
        if (g == null) return fail("游戏不存在");
        return ok(obj("name", g.name, "game_desc", g.desc, "icon", store.img("game" + g.id + "_icon"), "link_url", store.base + "share/" + g.id));
    }

    /** type 1: games and goods, 2: mobile games (online and stand-alone) only, 3: goods only. */
    private Reply search(Req r) {
        String words = r.str("keywords").toLowerCase(Locale.ROOT);
        int type = r.num("type", 1);
        List<Object> games = new ArrayList<>(), goods = new ArrayList<>();
        if (!words.isEmpty()) {
            for (Store.Game g : store.games.values()) {
                boolean fits = type == 1 || type == 2 && (g.type.equals("1") || g.type.equals("2"));
                if (fits && (g.name + "," + g.class_name + "," + g.label).toLowerCase(Locale.ROOT).contains(words)) games.add(store.game(g));
            }
            for (String name : store.data.goods) if (type != 2 && name.toLowerCase(Locale.ROOT).contains(words)) goods.add(obj("name", name));
        }
        return ok(obj("game_data", games, "good_data", goods));
    }

    private Reply lists(String kind) {
        List<Object> navs = new ArrayList<>();
        for (Store.Ranking rk : store.data.rankings) if (rk.kind.equals(kind)) navs.add(obj("ran_id", rk.ran_id, "name", rk.name));
        return ok(obj("nav_info", navs));
    }

    /** A ranking sorted by its measure, or a server-opening list in time order. */
    private Reply listdata(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Store.Ranking rk : store.data.rankings) {
            if (rk.ran_id != r.num("ran_id", 0)) continue;
            if (rk.kind.equals("kaifu")) {
                List<Store.Opening> openings = new ArrayList<>(rk.servers);
                openings.sort(Comparator.comparingInt((Store.Opening o) -> o.day).thenComparing(o -> o.time));
                for (Store.Opening o : openings) {
                    Map<String, Object> m = store.game(store.games.get(o.games_id));
                    m.put("server_time", LocalDate.now().plusDays(o.day).format(DateTimeFormatter.ofPattern("MM-dd")) + " " + o.time + " 开服");
                    rows.add(m);
                }
            } else {
                List<Store.Game> list = new ArrayList<>();
                for (int id : rk.games) list.add(store.games.get(id));
                Comparator<Store.Game> order = rk.sort.equals("score") ? Comparator.comparingInt(g -> -store.score(g))
                        : rk.sort.equals("new") ? Comparator.comparingInt(g -> -g.id) : Comparator.comparingInt(g -> 0);
                list.sort(order.thenComparingInt(g -> -store.installs(g)));
                for (Store.Game g : list) rows.add(store.game(g));
            }
        }
        return ok(rows);
    }
}
