// Stand-in replacement server for the app's backend (stubs/server): the data it ships in
// stubs/server/data/store.json and everything it keeps in memory while it runs.
package com.g925.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

class Store {
    static class Nav { int nav_id; String name; }
    static class Section { int nav_id, parent, offset; String nav_name; List<Integer> games; }
    static class Game { int id, score, installs; boolean trailer; String name, type, class_name, size, version, slogan, label, desc, news; }
    static class Gift { int gifts_id, games_id; String name, title, label; List<String> codes; }
    static class Opening { int games_id, day; String time; }
    static class Ranking { int ran_id; String kind, name, sort; List<Integer> games; List<Opening> servers; }
    static class User { int user_id, days; String mobile, nickname, headimgurl = "", tencent_im, token; }
    static class Binding { int type, user_id; String openid; }
    static class Member { int user_id; String role; long banned; }
    static class Group { String groupid, name, introduction, notification; int games_id, days; long created; List<Member> members; }
    static class Reply { int user_id; String content; long time; }
    static class Comment {
        int id, games_id, user_id, hours; long time; String content;
        List<Integer> scores; List<String> images = new ArrayList<>(); List<Reply> replies = new ArrayList<>();
        Set<Integer> likes = new HashSet<>();
    }
    static class Complaint { int complaints_id; String name; }
    static class Claim { int gifts_id; String cdkey; long time; }
    static class Data {
        List<Nav> navs; List<Section> sections; Map<String, String> types; List<Game> games; List<Gift> gifts;
        List<Ranking> rankings; List<User> users; List<Binding> bindings; List<Group> groups; List<Comment> comments;
        List<Complaint> complaints; List<String> goods; Map<String, String> service, pay, update;
    }

    final Data data;
    final String base;
    final Random random = new SecureRandom();
    final Map<Integer, Game> games = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> bindings = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, LinkedHashMap<Integer, Long>> records = new HashMap<>();
    final Map<String, Claim> claims = new LinkedHashMap<>();
    final List<Map<String, Object>> complaints = new ArrayList<>();
    final Map<String, Map<String, Object>> orders = new HashMap<>();
    final Set<String> devices = new HashSet<>();
    int nextUser, nextComment = 1, nextOrder = 1;

    Store(File file, String base) throws IOException {
        this.base = base;
        data = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Data.class);
        long now = now();
        for (Game g : data.games) games.put(g.id, g);
        for (User u : data.users) users.put(u.user_id, u);
        for (Binding b : data.bindings) bindings.put(b.type + ":" + b.openid, b.user_id);
        for (Group g : data.groups) g.created = now - g.days * 86400L;
        for (Comment c : data.comments) {
            c.id = nextComment++;
            c.time = now - c.hours * 3600L;
            for (int i = 0; i < c.replies.size(); i++) c.replies.get(i).time = c.time + 600L * (i + 1);
        }
        nextUser = Collections.max(users.keySet()) + 1;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static String hash(String algorithm, String text) {
        return hash(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    static String hash(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    String img(String key) {
        return base + "img/" + key + ".png";
    }

    // ---- users

    User user(int id) {
        return users.get(id);
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User userByIm(String im) {
        for (User u : users.values()) if (im.equals(u.tencent_im)) return u;
        return null;
    }

    User userByToken(String token) {
        for (User u : users.values()) if (!token.isEmpty() && token.equals(u.token)) return u;
        return null;
    }

    User newUser(String mobile, String nickname, String headimgurl) {
        User u = new User();
        u.user_id = nextUser++;
        u.mobile = mobile;
        u.nickname = nickname.isEmpty() ? mobile : nickname;
        u.headimgurl = headimgurl;
        u.tencent_im = "g925_" + u.user_id;
        users.put(u.user_id, u);
        System.out.println("[g925] new user " + u.user_id + " " + mobile);
        return u;
    }

    /** Null when the code matches (it is used up), else the message to show. */
    String useCode(String mobile, String code) {
        if (!mobile.matches("1\\d{10}")) return "手机号格式不正确";
        if (code.isEmpty() || !code.equals(codes.get(mobile))) return "验证码错误";
        codes.remove(mobile);
        return null;
    }

    Map<String, Object> login(User u) {
        u.token = token();
        return obj("user_id", u.user_id, "mobile", u.mobile, "nickname", u.nickname, "headimgurl", u.headimgurl,
                "tencent_im", u.tencent_im, "token", u.token);
    }

    /** Medals of the comment wall: 2 is lit, 1 is not (new player, popular, star). */
    Map<String, Object> author(int userId) {
        User u = user(userId);
        int likes = 0, replies = 0;
        for (Comment c : data.comments) {
            if (c.user_id != userId) continue;
            likes += c.likes.size();
            replies += c.replies.size();
        }
        return obj("nickname", u.nickname, "headimgurl", u.headimgurl, "medal_first", u.days <= 30 ? 2 : 1,
                "medal_second", likes >= 3 ? 2 : 1, "medal_third", replies >= 3 ? 2 : 1);
    }

    // ---- games

    Group groupOfGame(int gameId) {
        for (Group g : data.groups) if (g.games_id == gameId && gameId > 0) return g;
        return null;
    }

    List<Gift> gifts(int gameId) {
        List<Gift> list = new ArrayList<>();
        for (Gift g : data.gifts) if (gameId == 0 || g.games_id == gameId) list.add(g);
        return list;
    }

    /** The catalogue's score averaged with the reviews' (each the mean of its three ratings). */
    int score(Game g) {
        double sum = g.score;
        int n = 1;
        for (Comment c : data.comments) {
            if (c.games_id != g.id) continue;
            sum += (c.scores.get(0) + c.scores.get(1) + c.scores.get(2)) / 3.0;
            n++;
        }
        return (int) Math.round(sum / n);
    }

    Gift gift(int id) {
        for (Gift g : data.gifts) if (g.gifts_id == id) return g;
        return null;
    }

    int installs(Game g) {
        int n = g.installs;
        for (Map<Integer, Long> r : records.values()) if (r.containsKey(g.id)) n++;
        return n;
    }

    Map<String, Object> game(Game g) {
        boolean web = "3".equals(g.type);
        return obj("id", g.id, "name", g.name, "icon", img("game" + g.id + "_icon"), "banner", img("game" + g.id + "_banner"),
                "type", Integer.parseInt(g.type), "class_name", g.class_name, "size", g.size, "score", score(g),
                "virtual_num", String.valueOf(installs(g)), "slogan", g.slogan, "server_time", "",
                "android_url", web ? "" : base + "files/game" + g.id + ".apk", "web_url", web ? base + "h5/" + g.id : "",
                "gift_switch", gifts(g.id).isEmpty() ? "2" : "1", "chat_switch", groupOfGame(g.id) == null ? "2" : "1",
                "video_url", g.trailer ? base + "files/game" + g.id + ".mp4" : "", "video_banner", g.trailer ? img("game" + g.id + "_video_banner") : "");
    }

    List<Object> games(List<Integer> ids) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) if (games.containsKey(id)) list.add(game(games.get(id)));
        return list;
    }

    List<Comment> comments(int gameId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : data.comments) if (c.games_id == gameId) list.add(c);
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id);
        return list;
    }

    Comment comment(int id) {
        for (Comment c : data.comments) if (c.id == id) return c;
        return null;
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        if (page < 1 || size < 1) return list;
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    LinkedHashMap<Integer, Long> records(int userId, int type) {
        return records.computeIfAbsent(userId + ":" + type, k -> new LinkedHashMap<>());
    }

    // ---- chat groups

    Group group(String id) {
        for (Group g : data.groups) if (g.groupid.equals(id)) return g;
        return null;
    }

    Member member(Group g, User u) {
        if (g == null || u == null) return null;
        for (Member m : g.members) if (m.user_id == u.user_id) return m;
        return null;
    }
}
