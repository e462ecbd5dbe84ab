/*
 * Stand-in for Tencent's IM SDK (com.tencent.imsdk.v2), written for this project from the calls the
 * code makes. The IM cloud can't be had here, so this class is SDK and service in one, in memory in
 * this process: the logged-in user, each group's name, members (nick name, mute expiry) and messages,
 * and each user's pinned and deleted conversations. The app's server changes groups through the cloud:
 * here the cloud takes a group's members from that server (index/chat/getgroupusers at the site of
 * the app's setting) when a chat shows the group, asks member info or sends. The TUIKit stand-in sits on it.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.g925.other.BaseURLHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class V2TIMManager {
    private static final GroupManager GROUP_MANAGER = new GroupManager();
    private static String sLoginUser;
    private static long sSeq;
    private static final Map<String, String> sGroupNames = new HashMap<>();
    private static final Map<String, Map<String, V2TIMGroupMemberFullInfo>> sMembers = new LinkedHashMap<>();
    private static final Map<String, List<V2TIMMessage>> sMessages = new HashMap<>();
    /** Keys are user + "\n" + group. */
    private static final Set<String> sPinned = new HashSet<>();
    /** Per user and group: how many of the group's messages that user deleted with the conversation. */
    private static final Map<String, Integer> sDeletedAt = new HashMap<>();
    private static final List<Runnable> sListeners = new ArrayList<>();
    /** The cloud's side: one request to the app's server at a time, in order. */
    private static final ExecutorService CLOUD = Executors.newSingleThreadExecutor();
    private static final OkHttpClient HTTP = new OkHttpClient();

    public static GroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    /** The group calls of the SDK. */
    public static final class GroupManager {
        /** Answers the member records of the given users that the group holds. */
        public void getGroupMembersInfo(String groupID, List<String> memberIDs, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
            if (getLoginUser() == null) {
                callback.onError(6014, "not logged in");
                return;
            }
            fetchMembers(groupID, () -> {
                List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
                synchronized (V2TIMManager.class) {
                    Map<String, V2TIMGroupMemberFullInfo> members = members(groupID);
                    for (String id : memberIDs) {
                        if (members.containsKey(id)) list.add(members.get(id));
                    }
                }
                callback.onSuccess(list);
            });
        }
    }

    // ---- For tests: the IM cloud's side ----

    /**
     * Adds or updates a member record of a group, held until the group's members are next taken from
     * the app's server. muteUntil is in epoch seconds (0: not muted); a null nickName keeps the one held.
     */
    public static void setGroupMember(String groupID, String userID, String nickName, long muteUntil) {
        synchronized (V2TIMManager.class) {
            V2TIMGroupMemberFullInfo info = member(groupID, userID);
            if (nickName != null) info.nickName = nickName;
            info.muteUntil = muteUntil;
        }
        notifyChanged();
    }

    /** Delivers a text message that another member sent to the group. */
    public static void receiveGroupMessage(String groupID, String sender, String text) {
        synchronized (V2TIMManager.class) {
            add(groupID, member(groupID, sender), new V2TIMMessage(text));
        }
        notifyChanged();
    }

    // ---- Used by the TUIKit stand-in ----

    public static void login(String userID) {
        synchronized (V2TIMManager.class) {
            sLoginUser = userID;
        }
        notifyChanged();
    }

    public static void logout() {
        login(null);
    }

    public static synchronized String getLoginUser() {
        return sLoginUser;
    }

    /** The logged-in user opens the group, whose members the app's server holds; a non-null name is kept. */
    public static void joinGroup(String groupID, String groupName) {
        synchronized (V2TIMManager.class) {
            if (groupName != null) sGroupNames.put(groupID, groupName);
        }
        fetchMembers(groupID, () -> { });
    }

    /** The logged-in user leaves the group. */
    public static void quitGroup(String groupID) {
        synchronized (V2TIMManager.class) {
            members(groupID).remove(sLoginUser);
        }
        notifyChanged();
    }

    public static synchronized String getGroupName(String groupID) {
        String name = sGroupNames.get(groupID);
        return name == null ? groupID : name;
    }

    /** Sends msg to the group as the logged-in user; the callback (main thread) has it, or why the cloud refused it. */
    public static void sendGroupMessage(V2TIMMessage msg, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        fetchMembers(groupID, () -> {
            int code = 0;
            synchronized (V2TIMManager.class) {
                V2TIMGroupMemberFullInfo me = members(groupID).get(sLoginUser);
                if (sLoginUser == null) code = 6014;
                else if (me == null) code = 10007;
                else if (me.muteUntil * 1000 > System.currentTimeMillis()) code = 10017;
                else add(groupID, me, msg);
            }
            if (code != 0) {
                callback.onError(code, code == 6014 ? "未登录" : code == 10007 ? "不是群成员" : "你已被禁言");
                return;
            }
            notifyChanged();
            callback.onSuccess(msg);
        });
    }

    /** The group's messages the logged-in user sees, oldest first. */
    public static synchronized List<V2TIMMessage> getGroupMessages(String groupID) {
        List<V2TIMMessage> all = messages(groupID);
        Integer from = sDeletedAt.get(key(groupID));
        return new ArrayList<>(all.subList(from == null ? 0 : from, all.size()));
    }

    /**
     * The groups of the logged-in user's conversation list: pinned first, then the latest message
     * first. A deleted conversation comes back with the next message.
     */
    public static synchronized List<String> getConversationGroups() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, V2TIMGroupMemberFullInfo>> e : sMembers.entrySet()) {
            Integer deleted = sDeletedAt.get(key(e.getKey()));
            if (e.getValue().containsKey(sLoginUser) && (deleted == null || messages(e.getKey()).size() > deleted)) {
                ids.add(e.getKey());
            }
        }
        Collections.sort(ids, (a, b) -> {
            boolean pa = sPinned.contains(key(a)), pb = sPinned.contains(key(b));
            return pa != pb ? (pa ? -1 : 1) : Long.compare(lastSeq(b), lastSeq(a));
        });
        return ids;
    }

    public static synchronized boolean isConversationPinned(String groupID) {
        return sPinned.contains(key(groupID));
    }

    public static void setConversationPinned(String groupID, boolean pinned) {
        synchronized (V2TIMManager.class) {
            if (pinned) sPinned.add(key(groupID));
            else sPinned.remove(key(groupID));
        }
        notifyChanged();
    }

    /** Removes the conversation and its history from the logged-in user's view. */
    public static void deleteConversation(String groupID) {
        synchronized (V2TIMManager.class) {
            sPinned.remove(key(groupID));
            sDeletedAt.put(key(groupID), messages(groupID).size());
        }
        notifyChanged();
    }

    /** listener runs on the main thread after every change of the data above. */
    public static synchronized void addListener(Runnable listener) {
        if (!sListeners.contains(listener)) sListeners.add(listener);
    }

    public static synchronized void removeListener(Runnable listener) {
        sListeners.remove(listener);
    }

    private static void notifyChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(V2TIMManager::notifyChanged);
            return;
        }
        List<Runnable> listeners;
        synchronized (V2TIMManager.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (Runnable listener : listeners) listener.run();
    }

    /**
     * Off the main thread, takes the group's member records (nick name, mute expiry, membership) from
     * the app's server, then runs then on the main thread. A group the server doesn't list has no
     * members; without an answer the records held stay.
     */
    private static void fetchMembers(String groupID, Runnable then) {
        CLOUD.execute(() -> {
            Request request = new Request.Builder().url(BaseURLHelper.convertURL("index/chat/getgroupusers"))
                    .post(new FormBody.Builder().add("groupid", groupID).build()).build();
            try (Response response = HTTP.newCall(request).execute()) {
                JSONArray list = new JSONObject(response.body().string()).optJSONArray("data");
                synchronized (V2TIMManager.class) {
                    Set<String> listed = new HashSet<>();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject m = list.getJSONObject(i);
                        V2TIMGroupMemberFullInfo info = member(groupID, m.getString("tencent_im"));
                        info.nickName = m.optString("nickname", info.getUserID());
                        info.muteUntil = m.optLong("banned_time");
                        listed.add(info.getUserID());
                    }
                    members(groupID).keySet().retainAll(listed);
                }
            } catch (IOException | JSONException e) {
                // no answer: the records held stay
            }
            new Handler(Looper.getMainLooper()).post(then);
            notifyChanged();
        });
    }

    private static void add(String groupID, V2TIMGroupMemberFullInfo from, V2TIMMessage msg) {
        msg.from = from;
        msg.seq = ++sSeq;
        messages(groupID).add(msg);
    }

    private static long lastSeq(String groupID) {
        List<V2TIMMessage> list = messages(groupID);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).seq;
    }

    private static String key(String groupID) {
        return sLoginUser + "\n" + groupID;
    }

    private static Map<String, V2TIMGroupMemberFullInfo> members(String groupID) {
        Map<String, V2TIMGroupMemberFullInfo> members = sMembers.get(groupID);
        if (members == null) sMembers.put(groupID, members = new LinkedHashMap<>());
        return members;
    }

    private static V2TIMGroupMemberFullInfo member(String groupID, String userID) {
        V2TIMGroupMemberFullInfo info = members(groupID).get(userID);
        if (info == null) members(groupID).put(userID, info = new V2TIMGroupMemberFullInfo(userID));
        return info;
    }

    private static List<V2TIMMessage> messages(String groupID) {
        List<V2TIMMessage> list = sMessages.get(groupID);
        if (list == null) sMessages.put(groupID, list = new ArrayList<>());
        return list;
    }
}
