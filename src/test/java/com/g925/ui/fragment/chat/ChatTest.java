/*
 * Exercises the group chat features end to end in Robolectric: the main screen's chat tab with its
 * hot group strip and conversation list, a group's chat layout, its settings, the member list and
 * the notice editor. V2TIMManager's static calls set memberships, deliver messages and read sent
 * ones, while TestSupport.post sets and reads the server's state, so a test can arrange messages
 * and roles and then check both the screens and the server. signIn stores the logged-in user in
 * mUser, which later calls and assertions read. The helpers find rows by their text or member id
 * rather than by fixed position, scrolling a member into view before use.
 */
package com.g925.ui.fragment.chat;

import static com.g925.TestSupport.post;
import static com.g925.TestSupport.settle;
import static com.g925.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.fragment.chat.activity.ChatActivity;
import com.g925.ui.fragment.chat.activity.ChatSettingActivity;
import com.g925.ui.fragment.chat.activity.GroupNoticeActivity;
import com.g925.ui.fragment.chat.activity.GroupNoticeEditActivity;
import com.g925.ui.fragment.chat.activity.GroupPersonActivity;
import com.g925.ui.fragment.chat.adapter.GroupPersonAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.welralia.net.model.GroupMembersModel;
import com.welralia.net.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.FormBody;

/** The chat jobs: the chat tab, a group's chat, its settings, members and notices. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Names of the three hot groups as the strip shows them; in the tests G1 goes with g1001, G2
     * with g1002 and G3 with g1003.
     */
    private static final String G1 = "星河战纪玩家群", G2 = "剑影江湖交流群", G3 = "925综合大厅";
    /**
     * Set by signIn, and so also by chatTab; only tests that go through one of them read it.
     */
    private UserModel mUser;

    @Before
    public void setUp() {
        // Runs before each test, so every server call below meets the server that
        // TestSupport.server() prepares.
        TestSupport.server();
    }

    @Test
    public void hotGroupJoinsOpensAndRefreshes() {
        MainActivity main = chatTab("13916000101");
        // A tap on a group that is not joined only toasts and opens nothing.
        hotRow(main, G1).performClick();
        assertEquals(str(R.string.please_join_chat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        hotRow(main, G1).findViewById(R.id.tv_join_chat).performClick();
        // The join button changes label once the server agrees, and the join itself starts the
        // chat for g1001.
        waitUntil(() -> str(R.string.already_join).equals(joinText(main, G1)), 5000);
        assertEquals("g1001", ((ChatInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("chat_info")).getId());
        // Once joined, a tap on the row opens ChatActivity.
        hotRow(main, G1).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Joined elsewhere: a pull on the tab shows it, and the header closes.
        join(mUser, "g1002");
        // Climbs from the hot list to its nearest SmartRefreshLayout ancestor, since the pull has
        // to reach the refresh layout itself.
        View refresh = main.findViewById(R.id.hot_recycler);
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        pull(refresh);
        waitUntil(() -> str(R.string.already_join).equals(joinText(main, G2)), 5000);
        // After the refresh the header has closed again, state None.
        assertEquals(RefreshState.None, ((SmartRefreshLayout) refresh).getState());
    }

    @Test
    public void conversationsOpenPinAndDelete() {
        MainActivity main = chatTab("13916000102");
        // Both memberships are set in the IM before the messages come, so both conversations
        // appear.
        V2TIMManager.setGroupMember("g1001", mUser.getTencent_im(), null, 0);
        V2TIMManager.setGroupMember("g1002", mUser.getTencent_im(), null, 0);
        V2TIMManager.receiveGroupMessage("g1001", "g925_3", "first-102");
        // g1002's message comes last, so its conversation is on top: "second-102 first-102".
        V2TIMManager.receiveGroupMessage("g1002", "g925_3", "second-102");
        settle(200);
        assertEquals("second-102 first-102", conversations(main));
        // Row 1 is g1001, the older conversation.
        list(main).getChildAt(1).performClick();
        assertEquals("g1001", ((ChatInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("chat_info")).getId());
        // Pinning row 1 moves g1001 to the top.
        assertEquals(str(R.string.chat_top), menu(main, 1, 0));
        assertEquals("first-102 second-102", conversations(main));
        // Unpinning row 0 gives the order by time back.
        assertEquals(str(R.string.quit_chat_top), menu(main, 0, 0));
        assertEquals("second-102 first-102", conversations(main));
        // Deleting row 0, g1002, leaves only "first-102".
        assertEquals(str(R.string.chat_delete), menu(main, 0, 1));
        assertEquals("first-102", conversations(main));
    }

    @Test
    public void sentTextShowsInChatAndConversationRow() {
        MainActivity main = chatTab("13916000103");
        Activity chat = openJoined(main, G1);
        send(chat.findViewById(R.id.chat_layout), "hello-103");
        // The sent text shows in the chat and as the last message of its conversation row on the
        // main screen.
        assertTrue(TestSupport.screenText(chat).contains("hello-103"));
        assertTrue(conversations(main).contains("hello-103"));
    }

    @Test
    public void avatarLongPressSendsMention() {
        signIn("13916000201", "g1001");
        // The message from g925_3 gives a row whose first child is the sender's name label and
        // whose second child is the text.
        V2TIMManager.receiveGroupMessage("g1001", "g925_3", "hi-201");
        ChatLayout chat = chat("g1001").findViewById(R.id.chat_layout);
        EditText input = chat.getInputLayout().getInputText();
        ViewGroup row = messageRow(chat, "hi-201");
        row.getChildAt(0).performLongClick();
        // The long press put "@" + name + " " in the input, the name being the label without its
        // trailing ": ".
        String nick = "@" + ((TextView) row.getChildAt(0)).getText().toString().replace(": ", "") + " ";
        assertEquals(nick, input.getText().toString());
        send(chat, nick + "hello");
        // A text that keeps the mention goes as custom data: businessID text_ait, the mentioned IM
        // ids as a JSON array, and the whole text.
        JsonObject sent = JsonParser.parseString(last().getCustomData()).getAsJsonObject();
        assertEquals("text_ait", sent.get("businessID").getAsString());
        assertEquals("[\"g925_3\"]", sent.get("userId").toString());
        assertEquals(nick + "hello", sent.get("text").getAsString());
        // A mention whose name was deleted from the text goes as plain text.
        messageRow(chat, "hi-201").getChildAt(0).performLongClick();
        // The new text replaces the @name, so the mention no longer applies.
        send(chat, "plain-201");
        assertNull(last().getCustomData());
        assertEquals("plain-201", last().getText());
    }

    @Test
    public void memberMutedInListSeesBanAndNicknames() {
        UserModel member = TestSupport.loginAs("13916000204");
        // The member joins under its own login; then 13800000001 logs in and opens the list with
        // role Owner.
        join(member, "g1001");
        TestSupport.loginAs("13800000001");
        RecyclerView list = members("g1001", "Owner");
        assertTrue(select(list, member.getTencent_im()));
        // The owner mutes the member from the list.
        act(list, member.getTencent_im(), R.id.tv_banned_user);
        // Signs in again as the member without a second join.
        signIn("13916000204", null);
        V2TIMManager.receiveGroupMessage("g1001", "g925_1", "hi-204");
        ChatLayout chat = chat("g1001").findViewById(R.id.chat_layout);
        // Once the mute reaches the chat, the banned time text replaces the input.
        waitUntil(() -> chat.getInputLayout().getBannedTimeText().isShown(), 5000);
        assertFalse(chat.getInputLayout().getInputText().isShown());
        assertTrue(chat.getInputLayout().getBannedTimeText().getText().toString().startsWith(str(R.string.banding)));
        send(chat, "muted-204");
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        // The refused send toasts, and the last g1001 message is still hi-204, so nothing went
        // out.
        assertEquals("hi-204", last().getText());
        // The sender label is the nickname followed by ": ".
        assertEquals("星河舰长: ", ((TextView) messageRow(chat, "hi-204").getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsShowGroupAndPin() {
        signIn("13916000203", "g1001");
        // Opens the settings from the chat's title bar, the way a user reaches them.
        Activity setting = settingsOf(chat("g1001")).get();
        // The server's group info gives the expected value of every label below.
        JsonObject info = post("index/chat/getgroupinfo", new FormBody.Builder().add("groupid", "g1001")
                .add("tencent_im", mUser.getTencent_im())).getAsJsonObject("data").getAsJsonArray("GroupInfo").get(0).getAsJsonObject();
        View root = setting.getWindow().getDecorView();
        assertEquals(info.get("Name").getAsString(), label(root, R.id.tv_name));
        assertEquals(info.get("MemberNum").getAsInt() + str(R.string.chat_members), label(root, R.id.tv_person_num));
        // tv_notice goes with Introduction and tv_rule with Notification, compared as one joined
        // string.
        assertEquals(info.get("Introduction").getAsString() + info.get("Notification").getAsString(),
                label(root, R.id.tv_notice) + label(root, R.id.tv_rule));
        RecyclerView strip = setting.findViewById(R.id.recycler_view);
        // The member strip holds one item per member, MemberNum in all.
        assertEquals(info.get("MemberNum").getAsInt(), strip.getAdapter().getItemCount());
        assertEquals("星河舰长", label(strip.getChildAt(0), R.id.tv_name));
        setting.findViewById(R.id.switch_top).performClick();
        // The top switch pins the conversation in ConversationManagerKit.
        assertTrue(ConversationManagerKit.getInstance().isTopConversation("g1001"));
    }

    @Test
    public void memberLeavesAndTabShowsGroupNotJoined() {
        MainActivity main = chatTab("13916000104");
        Activity chat = openJoined(main, G2);
        // For a plain member the button reads quit_chat, and leaving finishes the chat.
        assertEquals(str(R.string.quit_chat), leave(chat));
        assertTrue(chat.isFinishing());
        waitUntil(() -> str(R.string.join_chat).equals(joinText(main, G2)), 5000);
        // The strip's button returns to join_chat and the conversation list empties.
        assertEquals("", conversations(main));
    }

    @Test
    public void ownerDissolvesGroup() {
        MainActivity main = chatTab("13800000001");
        // The owner's account starts out already in G3.
        assertEquals(str(R.string.already_join), joinText(main, G3));
        hotRow(main, G3).performClick();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // For the owner the same button reads remove_chat, which dissolves the group.
        assertEquals(str(R.string.remove_chat), leave(chat));
        waitUntil(() -> !TestSupport.screenText(main).contains(G3), 5000);
        // The server's group list no longer contains g1003.
        assertFalse(post("index/chat/getgroup", new FormBody.Builder()).toString().contains("g1003"));
    }

    @Test
    public void ownerSetsAdminMutesAndRemoves() {
        String im = null;
        // Three users join g1001; im keeps the first user's IM id, the one acted on below.
        for (String phone : new String[]{"13916000211", "13916000212", "13916000213"}) {
            UserModel user = TestSupport.loginAs(phone);
            join(user, "g1001");
            im = im == null ? user.getTencent_im() : im;
        }
        TestSupport.loginAs("13800000001");
        RecyclerView list = members("g1001", "Owner");
        assertTrue(select(list, im));
        // Each action toggles: admin on and off again, then mute on and off again.
        act(list, im, R.id.tv_add_admin);
        assertEquals("Admin", member("g1001", im).get("role").getAsString());
        assertEquals(str(R.string.cancel_admin), label(row(list, im), R.id.tv_add_admin));
        act(list, im, R.id.tv_add_admin);
        assertEquals("Member", member("g1001", im).get("role").getAsString());
        act(list, im, R.id.tv_banned_user);
        assertTrue(row(list, im).findViewById(R.id.iv_banner).isShown());
        act(list, im, R.id.tv_banned_user);
        assertFalse(row(list, im).findViewById(R.id.iv_banner).isShown());
        act(list, im, R.id.tv_delete);
        // Removal also reaches the server, so member() answers null.
        assertNull(member("g1001", im));
        // Each shown row shows the member at its place; the rows after the removed one moved up.
        List<GroupMembersModel> data = ((GroupPersonAdapter) list.getAdapter()).getData();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Each laid out child is compared with the adapter item at its own position, so a row
            // still showing the removed member fails.
            assertEquals(data.get(list.getChildAdapterPosition(child)).getNickname(), label(child, R.id.tv_name));
        }
    }

    @Test
    public void whoMaySelectWhom() {
        TestSupport.loginAs("13800000002");
        RecyclerView list = members("g1001", "Admin");
        // With role Admin only g925_3's row opens its action bar, and that bar has no admin
        // button.
        assertFalse(select(list, "g925_1"));
        assertFalse(select(list, "g925_2"));
        assertTrue(select(list, "g925_3"));
        assertFalse(row(list, "g925_3").findViewById(R.id.tv_add_admin).isShown());
        TestSupport.loginAs("13800000001");
        list = members("g1001", "Owner");
        // With role Owner g925_2's row opens and offers cancel_admin.
        assertTrue(select(list, "g925_2"));
        assertEquals(str(R.string.cancel_admin), label(row(list, "g925_2"), R.id.tv_add_admin));
        TestSupport.loginAs("13800000003");
        // With role Member g925_4's row does not open.
        assertFalse(select(members("g1001", "Member"), "g925_4"));
    }

    @Test
    public void membersPageRefreshAndFail() {
        // 21 users, 13916000220 to 13916000240, join g1002, so the list needs more than one page.
        for (int i = 220; i <= 240; i++) {
            join(TestSupport.loginAs("13916000" + i), "g1002");
        }
        // The server's full member count, for comparison once every page has loaded.
        int all = post("index/chat/getgroupusers", new FormBody.Builder().add("groupid", "g1002")).getAsJsonArray("data").size();
        RecyclerView list = members("g1002", "Member");
        // The first page holds 20 members.
        assertEquals(20, list.getAdapter().getItemCount());
        // A long scroll reaches the end of the list and loads the rest.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == all, 5000);
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        list.scrollToPosition(0);
        settle(100);
        pull(refresh);
        // Back at the top, a pull reloads only the first 20 and the header closes.
        waitUntil(() -> list.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None, 5000);
        // A group that is gone: the request fails and the header still closes.
        SmartRefreshLayout gone = (SmartRefreshLayout) members("g-none", "Member").getParent();
        // The g-none list never fills, so only the refresh state is waited for.
        waitUntil(() -> gone.getState() == RefreshState.None, 5000);
    }

    @Test
    public void ownerEditsRulesMemberOnlyReads() {
        TestSupport.loginAs("13800000002");
        // This account may edit g1002's rule; the account that logs in at the end may only read
        // it.
        ActivityController<ChatSettingActivity> setting = setting("g1002");
        View root = setting.get().getWindow().getDecorView();
        setting.get().findViewById(R.id.cl_rule).performClick();
        Activity notice = Robolectric.buildActivity(GroupNoticeActivity.class, shadowOf(setting.get()).getNextStartedActivity()).setup().get();
        // The notice screen shows the same rule as the settings' tv_rule.
        assertEquals(label(root, R.id.tv_rule), ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        notice.findViewById(R.id.tv_edit).performClick();
        Intent editIntent = shadowOf(notice).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(GroupNoticeEditActivity.class, editIntent).setup().get();
        // The editor's EditText is the first child of et_notice.
        EditText field = (EditText) ((ViewGroup) edit.findViewById(R.id.et_notice)).getChildAt(0);
        field.setText(new String(new char[100]).replace('\0', 'x'));
        // 100 typed characters end as 80, so the field stops input at 80.
        assertEquals(80, field.length());
        field.setText("");
        edit.findViewById(R.id.tv_save).performClick();
        // An empty rule is refused with the save_not_empty toast.
        assertEquals(str(R.string.save_not_empty), ShadowToast.getTextOfLatestToast());
        // The current time makes this rule differ from any saved before.
        String rule = "rule-" + System.currentTimeMillis();
        field.setText(rule);
        edit.findViewById(R.id.tv_save).performClick();
        waitUntil(edit::isFinishing, 5000);
        // The two screens come from separate controllers, so the editor's result is handed over
        // with receiveResult, which updates the shown text.
        shadowOf(notice).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(rule, ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        setting.pause().resume();
        // After the settings pause and resume, the test waits for tv_rule to show the new rule.
        waitUntil(() -> rule.equals(label(root, R.id.tv_rule)), 5000);

        TestSupport.loginAs("13800000003");
        Activity member = setting("g1002").get();
        member.findViewById(R.id.cl_notice).performClick();
        notice = Robolectric.buildActivity(GroupNoticeActivity.class, shadowOf(member).getNextStartedActivity()).setup().get();
        // For the member the notice screen hides its edit button.
        assertFalse(notice.findViewById(R.id.tv_edit).isShown());
    }

    /** Logs the phone's user in and starts the main screen, which signs in to the IM. */
    private MainActivity signIn(String mobile, String group) {
        // The join, when asked, goes through the server before MainActivity is built.
        mUser = TestSupport.loginAs(mobile);
        if (group != null) {
            join(mUser, group);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the IM's login user is this user's IM id, so the test acts only after the IM
        // sign-in.
        waitUntil(() -> mUser.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
        return main;
    }

    /**
     * Signs in without joining, opens the chat tab and waits for the hot strip to show rows.
     */
    private MainActivity chatTab(String mobile) {
        MainActivity main = signIn(mobile, null);
        main.findViewById(R.id.ll_chat).performClick();
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.hot_recycler)).getChildCount() > 0, 5000);
        // Drains the intents queued while starting, so later getNextStartedActivity calls see only
        // what the test causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        return main;
    }

    /** The user joins the group through the server, as from a game's page. */
    private static void join(UserModel user, String group) {
        // Joins through the server only; the IM side is not touched here.
        post("index/chat/joingroup", new FormBody.Builder().add("user_id", "" + user.getUser_id())
                .add("tencent_im", user.getTencent_im()).add("type", "1").add("groupid", group));
    }

    /** Joins the group from the hot strip and opens the chat that the join starts. */
    private static Activity openJoined(MainActivity main, String name) {
        hotRow(main, name).findViewById(R.id.tv_join_chat).performClick();
        waitUntil(() -> str(R.string.already_join).equals(joinText(main, name)), 5000);
        // The join started ChatActivity; that intent is replayed to build the chat.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The group's chat, opened as the chat tab opens it. */
    private static Activity chat(String group) {
        // The ChatInfo uses the group id as both id and name.
        ChatInfo info = new ChatInfo();
        info.setType(2);
        info.setId(group);
        info.setChatName(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_info", info);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle(100);
        return chat;
    }

    /** The chat's settings, opened from its title bar, once the group's info and members have come. */
    private static ActivityController<ChatSettingActivity> settingsOf(Activity chat) {
        ((ViewGroup) ((ChatLayout) chat.findViewById(R.id.chat_layout)).getTitle()).getChildAt(2).performClick();
        // The title's third child is the settings button; its started intent goes to started,
        // which waits for the loads.
        return started(shadowOf(chat).getNextStartedActivity());
    }

    private static ActivityController<ChatSettingActivity> setting(String group) {
        // Opens the settings straight from an intent with the group id, without a chat.
        return started(new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class).putExtra(ChatSettingActivity.GROUP_ID, group));
    }

    private static ActivityController<ChatSettingActivity> started(Intent intent) {
        ActivityController<ChatSettingActivity> setting = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup();
        // Waits until the name label has text and the member strip has a row, that is, until both
        // the info and the members have come.
        waitUntil(() -> ((TextView) setting.get().findViewById(R.id.tv_name)).length() > 0
                && ((RecyclerView) setting.get().findViewById(R.id.recycler_view)).getChildCount() > 0, 5000);
        return setting;
    }

    /** Taps leave in the chat's settings and confirms; answers the button's label. */
    private static String leave(Activity chat) {
        ActivityController<ChatSettingActivity> controller = settingsOf(chat);
        Activity setting = controller.get();
        TextView logout = setting.findViewById(R.id.tv_logout);
        String label = logout.getText().toString();
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        waitUntil(setting::isFinishing, 5000);
        // The settings finish with RESULT_OK; the settings' own intent then serves as the request
        // when the result is handed to the chat, which finishes in turn.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        shadowOf(chat).receiveResult(setting.getIntent(), Activity.RESULT_OK, null);
        return label;
    }

    private static View hotRow(MainActivity main, String name) {
        // Scans only the laid out rows by their name label; it answers null when none matches,
        // which joinText passes on as null.
        RecyclerView hot = main.findViewById(R.id.hot_recycler);
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (name.equals(label(hot.getChildAt(i), R.id.tv_name))) {
                return hot.getChildAt(i);
            }
        }
        return null;
    }

    private static String joinText(MainActivity main, String name) {
        View row = hotRow(main, name);
        return row == null ? null : label(row, R.id.tv_join_chat);
    }

    private static ViewGroup list(MainActivity main) {
        // The conversation list is the first child of conversation_layout.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.conversation_layout)).getChildAt(0);
    }

    /** The conversation rows' last messages (the text after "sender: "), top to bottom. */
    private static String conversations(MainActivity main) {
        ViewGroup list = list(main);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String last = ((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString();
            // Keeps the text after the first ": ", e.g. "nick: hello-103" gives "hello-103"; rows
            // are joined by single spaces.
            out.append(i == 0 ? "" : " ").append(last.substring(last.indexOf(": ") + 2));
        }
        return out.toString();
    }

    /** Long-presses the conversation row and taps the menu's item; answers the item's label. */
    private static String menu(MainActivity main, int position, int item) {
        list(main).getChildAt(position).performLongClick();
        // The long press opened a popup whose pop_menu_list holds PopMenuAction items; the label
        // is read before the click.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_menu_list);
        String label = ((PopMenuAction) list.getAdapter().getItem(item)).getActionName();
        // performItemClick with a null view still runs the list's item click listener for that
        // position.
        list.performItemClick(null, item, item);
        settle(100);
        return label;
    }

    private static ViewGroup messageRow(ChatLayout chat, String text) {
        // Matches the laid out rows by the text of their second child; it throws when no row
        // matches, so a missing message fails at once.
        ViewGroup list = chat.getMessageLayout();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (text.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** Types the text, taps send and waits for the IM's answer: the message in the chat or a refusal. */
    private static void send(ChatLayout chat, String text) {
        // The message and toast counts are taken first; the wait ends when either grows, which is
        // either a sent message or a refusal toast.
        int shown = chat.getMessageLayout().getCount(), toasts = ShadowToast.shownToastCount();
        chat.getInputLayout().getInputText().setText(text);
        ViewGroup input = chat.getInputLayout();
        // The send button is the input layout's last child.
        input.getChildAt(input.getChildCount() - 1).performClick();
        waitUntil(() -> chat.getMessageLayout().getCount() > shown || ShadowToast.shownToastCount() > toasts, 5000);
    }

    private static V2TIMMessage last() {
        // The last message V2TIMManager holds for g1001, whichever chat sent it.
        List<V2TIMMessage> messages = V2TIMManager.getGroupMessages("g1001");
        return messages.get(messages.size() - 1);
    }

    /** The member list as the settings screen opens it, once its first page has come. */
    private static RecyclerView members(String group, String role) {
        // The group id and role travel as extras, as the settings screen would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPersonActivity.class)
                .putExtra(GroupPersonActivity.GROUP_ID, group).putExtra(GroupPersonActivity.USER_ROLE, role)
                .putExtra(GroupPersonActivity.MEMBERS, 0);
        RecyclerView list = Robolectric.buildActivity(GroupPersonActivity.class, intent).setup().get().findViewById(R.id.recycler_view);
        // For g-none no row ever comes, so that group skips the wait.
        waitUntil(() -> list.getChildCount() > 0 || group.equals("g-none"), 5000);
        return list;
    }

    /** The member's row, scrolled to the top of the list. */
    private static View row(RecyclerView list, String im) {
        // Finds the member's index in the adapter's data, scrolls it to the top with offset 0 so
        // it is laid out, and settles 60 before taking the holder.
        List<GroupMembersModel> data = ((GroupPersonAdapter) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (im.equals(data.get(i).getTencent_im())) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                settle(60);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no member " + im);
    }

    /** Taps the member's row; answers whether its action bar opened. */
    private static boolean select(RecyclerView list, String im) {
        row(list, im).performClick();
        settle(60);
        // The row is looked up again after the click, since the click may rebind it.
        return row(list, im).findViewById(R.id.ll_bottom).isShown();
    }

    /** Taps an action of the member's row, confirms, and waits for the server's answer (a toast). */
    private static void act(RecyclerView list, String im, int action) {
        int toasts = ShadowToast.shownToastCount();
        row(list, im).findViewById(action).performClick();
        // Every action asks for confirmation, which this click gives.
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts, 5000);
        settle(60);
    }

    /** The member as the server lists it, or null. */
    private static JsonObject member(String group, String im) {
        // A fresh server call for each lookup, scanned by tencent_im.
        for (JsonElement m : post("index/chat/getgroupusers", new FormBody.Builder().add("groupid", group)).getAsJsonArray("data")) {
            if (im.equals(m.getAsJsonObject().get("tencent_im").getAsString())) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** A finger pulling the layout's content down by 300 dp. */
    private static void pull(View layout) {
        // step is 100 dp in pixels, e.g. 200 px at density 2.0.
        float step = 100 * layout.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // y goes 10, 10 + step, 10 + 2·step, 10 + 3·step, then 10 + 3·step again: Math.min
            // keeps UP where the last MOVE ended, 300 dp below DOWN. Events are 20 ms apart, and
            // each is recycled after dispatch.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 10, 10 + Math.min(i, 3) * step, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static String str(int id) {
        // Reads the string from the application's resources, so it needs no activity.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String label(View view, int id) {
        // The id must name a TextView under view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
