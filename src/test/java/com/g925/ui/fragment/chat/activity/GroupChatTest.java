package com.g925.ui.fragment.chat.activity;

import static com.g925.ui.fragment.chat.ChatFragmentTest.pull;
import static com.g925.ui.fragment.chat.ChatFragmentTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.fragment.chat.adapter.GroupPersonAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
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

/** A group's chat, settings, members and notices. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void avatarLongPressSendsMention() {
        login("13916000201", "g1001");
        V2TIMManager.receiveGroupMessage("g1001", "g925_3", "hi-201");
        ChatLayout chat = chat("g1001").findViewById(R.id.chat_layout);
        EditText input = chat.getInputLayout().getInputText();
        ViewGroup row = messageRow(chat, "hi-201");
        row.getChildAt(0).performLongClick();
        String nick = "@" + ((TextView) row.getChildAt(0)).getText().toString().replace(": ", "") + " ";
        assertEquals(nick, input.getText().toString());
        input.append("hello");
        send(chat);
        JsonObject sent = JsonParser.parseString(last().getCustomData()).getAsJsonObject();
        assertEquals("text_ait", sent.get("businessID").getAsString());
        assertEquals("[\"g925_3\"]", sent.get("userId").toString());
        assertEquals(nick + "hello", sent.get("text").getAsString());
        // A mention whose name was deleted from the text goes as plain text.
        messageRow(chat, "hi-201").getChildAt(0).performLongClick();
        input.setText("plain-201");
        send(chat);
        assertNull(last().getCustomData());
        assertEquals("plain-201", last().getText());
    }

    @Test
    public void mutedUserSeesBanInsteadOfInput() {
        UserModel user = login("13916000202", "g1001");
        V2TIMManager.setGroupMember("g1001", user.getTencent_im(), null, System.currentTimeMillis() / 1000 + 3600);
        ChatLayout chat = chat("g1001").findViewById(R.id.chat_layout);
        assertFalse(chat.getInputLayout().getInputText().isShown());
        assertTrue(chat.getInputLayout().getBannedTimeText().isShown());
        assertTrue(chat.getInputLayout().getBannedTimeText().getText().toString().startsWith(str(R.string.banding)));
    }

    @Test
    public void settingsShowGroupAndPin() {
        UserModel user = login("13916000203", "g1001");
        Activity chat = chat("g1001");
        ((ViewGroup) ((ChatLayout) chat.findViewById(R.id.chat_layout)).getTitle()).getChildAt(2).performClick();
        Activity setting = Robolectric.buildActivity(ChatSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> text(setting, R.id.tv_name).length() > 0, 5000);
        JsonObject info = TestSupport.post("index/chat/getgroupinfo", new FormBody.Builder().add("groupid", "g1001")
                .add("tencent_im", user.getTencent_im())).getAsJsonObject("data").getAsJsonArray("GroupInfo").get(0).getAsJsonObject();
        assertEquals(info.get("Name").getAsString(), text(setting, R.id.tv_name));
        assertEquals(info.get("MemberNum").getAsInt() + str(R.string.chat_members), text(setting, R.id.tv_person_num));
        assertEquals(info.get("Introduction").getAsString(), text(setting, R.id.tv_notice));
        assertEquals(info.get("Notification").getAsString(), text(setting, R.id.tv_rule));
        assertTrue(text(setting, R.id.tv_time).startsWith(str(R.string.create_time)));
        RecyclerView strip = setting.findViewById(R.id.recycler_view);
        assertEquals(info.get("MemberNum").getAsInt(), strip.getAdapter().getItemCount());
        assertEquals("星河舰长", ((TextView) strip.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        setting.findViewById(R.id.switch_top).performClick();
        assertTrue(ConversationManagerKit.getInstance().isTopConversation("g1001"));
    }

    @Test
    public void ownerSetsAdminMutesAndRemoves() {
        for (String phone : new String[]{"13916000211", "13916000212", "13916000213"}) {
            join(TestSupport.loginAs(phone), "g1001");
        }
        TestSupport.loginAs("13800000001");
        RecyclerView list = members("g1001", "Owner").findViewById(R.id.recycler_view);
        String b = TestSupport.loginAs("13916000211").getTencent_im();
        TestSupport.loginAs("13800000001");
        row(list, b).performClick();
        TestSupport.settle(100);
        assertTrue(row(list, b).findViewById(R.id.ll_bottom).isShown());
        act(list, b, R.id.tv_add_admin, () -> "Admin".equals(member("g1001", b).get("role").getAsString()));
        assertEquals(str(R.string.cancel_admin), ((TextView) row(list, b).findViewById(R.id.tv_add_admin)).getText().toString());
        act(list, b, R.id.tv_add_admin, () -> "Member".equals(member("g1001", b).get("role").getAsString()));
        act(list, b, R.id.tv_banned_user, () -> member("g1001", b).get("banned_time").getAsLong() > 0);
        assertTrue(row(list, b).findViewById(R.id.iv_banner).isShown());
        act(list, b, R.id.tv_banned_user, () -> member("g1001", b).get("banned_time").getAsLong() == 0);
        assertFalse(row(list, b).findViewById(R.id.iv_banner).isShown());
        act(list, b, R.id.tv_delete, () -> member("g1001", b) == null);
        // Each shown row shows the member at its place; the rows after the removed one moved up.
        List<GroupMembersModel> data = ((GroupPersonAdapter) list.getAdapter()).getData();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            assertEquals(data.get(list.getChildAdapterPosition(child)).getNickname(), ((TextView) child.findViewById(R.id.tv_name)).getText().toString());
        }
        assertTrue(TestSupport.screenText((Activity) list.getContext()).contains("13916000213"));
    }

    @Test
    public void whoMaySelectWhom() {
        TestSupport.loginAs("13800000002");
        RecyclerView list = members("g1001", "Admin").findViewById(R.id.recycler_view);
        assertFalse(select(list, "g925_1"));
        assertFalse(select(list, "g925_2"));
        assertTrue(select(list, "g925_3"));
        assertFalse(row(list, "g925_3").findViewById(R.id.tv_add_admin).isShown());

        TestSupport.loginAs("13800000001");
        list = members("g1001", "Owner").findViewById(R.id.recycler_view);
        assertTrue(select(list, "g925_2"));
        assertEquals(str(R.string.cancel_admin), ((TextView) row(list, "g925_2").findViewById(R.id.tv_add_admin)).getText().toString());

        TestSupport.loginAs("13800000003");
        list = members("g1001", "Member").findViewById(R.id.recycler_view);
        assertFalse(select(list, "g925_4"));
    }

    @Test
    public void membersPageRefreshAndFail() {
        for (int i = 220; i <= 240; i++) {
            join(TestSupport.loginAs("13916000" + i), "g1002");
        }
        int all = TestSupport.post("index/chat/getgroupusers", new FormBody.Builder().add("groupid", "g1002")).getAsJsonArray("data").size();
        Activity members = members("g1002", "Member");
        RecyclerView list = members.findViewById(R.id.recycler_view);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == all, 5000);
        SmartRefreshLayout refresh = members.findViewById(R.id.refresh_layout);
        list.scrollToPosition(0);
        TestSupport.settle(100);
        pull(refresh);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None, 5000);
        // A group that is gone: the request fails and the header still closes.
        SmartRefreshLayout gone = members("g-none", "Member").findViewById(R.id.refresh_layout);
        TestSupport.waitUntil(() -> gone.getState() == RefreshState.None, 5000);
    }

    @Test
    public void ownerEditsRulesMemberOnlyReads() {
        TestSupport.loginAs("13800000002");
        ActivityController<ChatSettingActivity> setting = setting("g1002");
        setting.get().findViewById(R.id.cl_rule).performClick();
        Activity notice = Robolectric.buildActivity(GroupNoticeActivity.class, shadowOf(setting.get()).getNextStartedActivity()).setup().get();
        assertEquals(text(setting.get(), R.id.tv_rule), text(notice, R.id.tv_content));
        notice.findViewById(R.id.tv_edit).performClick();
        Intent editIntent = shadowOf(notice).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(GroupNoticeEditActivity.class, editIntent).setup().get();
        EditText field = (EditText) ((ViewGroup) edit.findViewById(R.id.et_notice)).getChildAt(0);
        field.setText(new String(new char[100]).replace('\0', 'x'));
        assertEquals(80, field.length());
        field.setText("");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(str(R.string.save_not_empty), ShadowToast.getTextOfLatestToast());
        field.setText("rule-" + System.currentTimeMillis());
        String rule = field.getText().toString();
        edit.findViewById(R.id.tv_save).performClick();
        TestSupport.waitUntil(edit::isFinishing, 5000);
        shadowOf(notice).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(rule, text(notice, R.id.tv_content));
        setting.pause().resume();
        TestSupport.waitUntil(() -> rule.equals(text(setting.get(), R.id.tv_rule)), 5000);

        TestSupport.loginAs("13800000003");
        Activity member = setting("g1002").get();
        member.findViewById(R.id.cl_notice).performClick();
        notice = Robolectric.buildActivity(GroupNoticeActivity.class, shadowOf(member).getNextStartedActivity()).setup().get();
        assertFalse(notice.findViewById(R.id.tv_edit).isShown());
    }

    /** Logs in, joins the group on the server and starts the main screen, which signs in to the IM. */
    private static UserModel login(String mobile, String group) {
        UserModel user = TestSupport.loginAs(mobile);
        join(user, group);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> user.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
        return user;
    }

    private static void join(UserModel user, String group) {
        TestSupport.post("index/chat/joingroup", new FormBody.Builder().add("user_id", "" + user.getUser_id())
                .add("tencent_im", user.getTencent_im()).add("type", "1").add("groupid", group));
    }

    /** The group's chat, opened as the chat tab opens it. */
    private static Activity chat(String group) {
        ChatInfo info = new ChatInfo();
        info.setType(2);
        info.setId(group);
        info.setChatName(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_info", info);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestSupport.settle(100);
        return chat;
    }

    private static ViewGroup messageRow(ChatLayout chat, String text) {
        ViewGroup list = chat.getMessageLayout();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (text.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no message " + text);
    }

    private static void send(ChatLayout chat) {
        ViewGroup input = chat.getInputLayout();
        input.getChildAt(input.getChildCount() - 1).performClick();
        TestSupport.settle(100);
    }

    private static V2TIMMessage last() {
        List<V2TIMMessage> messages = V2TIMManager.getGroupMessages("g1001");
        return messages.get(messages.size() - 1);
    }

    private static ActivityController<ChatSettingActivity> setting(String group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class).putExtra(ChatSettingActivity.GROUP_ID, group);
        ActivityController<ChatSettingActivity> setting = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup();
        TestSupport.waitUntil(() -> text(setting.get(), R.id.tv_name).length() > 0, 5000);
        return setting;
    }

    /** The member screen as the settings screen opens it, once its first page has come. */
    private static Activity members(String group, String role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPersonActivity.class)
                .putExtra(GroupPersonActivity.GROUP_ID, group).putExtra(GroupPersonActivity.USER_ROLE, role)
                .putExtra(GroupPersonActivity.MEMBERS, 0);
        Activity members = Robolectric.buildActivity(GroupPersonActivity.class, intent).setup().get();
        RecyclerView list = members.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> list.getChildCount() > 0 || group.equals("g-none"), 5000);
        return members;
    }

    /** The member's row, scrolled to the top of the list. */
    private static View row(RecyclerView list, String im) {
        List<GroupMembersModel> data = ((GroupPersonAdapter) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (im.equals(data.get(i).getTencent_im())) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                TestSupport.settle(60);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no member " + im);
    }

    /** Taps the member's row; answers whether its action bar opened. */
    private static boolean select(RecyclerView list, String im) {
        row(list, im).performClick();
        TestSupport.settle(60);
        return row(list, im).findViewById(R.id.ll_bottom).isShown();
    }

    /** Taps an action of the member's row, confirms, and waits until the server holds the change. */
    private static void act(RecyclerView list, String im, int action, java.util.function.BooleanSupplier done) {
        row(list, im).findViewById(action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        TestSupport.waitUntil(done, 5000);
        TestSupport.settle(100);
    }

    /** The member as the server lists it, or null. */
    private static JsonObject member(String group, String im) {
        JsonArray all = TestSupport.post("index/chat/getgroupusers", new FormBody.Builder().add("groupid", group)).getAsJsonArray("data");
        for (JsonElement m : all) {
            if (im.equals(m.getAsJsonObject().get("tencent_im").getAsString())) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
