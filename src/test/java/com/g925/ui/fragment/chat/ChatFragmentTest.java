package com.g925.ui.fragment.chat;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.TestSupport;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.fragment.chat.activity.ChatActivity;
import com.g925.ui.fragment.chat.activity.ChatSettingActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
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

import okhttp3.FormBody;

/** The chat tab: hot groups, conversations, and leaving a group from a chat opened there. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    static final String G1 = "星河战纪玩家群", G2 = "剑影江湖交流群", G3 = "925综合大厅";
    private UserModel mUser;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void hotGroupJoinsOpensAndRefreshes() {
        MainActivity main = chatTab("13916000101");
        hotRow(main, G1).performClick();
        assertEquals(str(R.string.please_join_chat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        hotRow(main, G1).findViewById(R.id.tv_join_chat).performClick();
        TestSupport.waitUntil(() -> str(R.string.already_join).equals(joinText(main, G1)), 5000);
        assertEquals("g1001", ((ChatInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("chat_info")).getId());
        hotRow(main, G1).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Joined elsewhere: a pull on the tab shows it, and the header closes.
        TestSupport.post("index/chat/joingroup", new FormBody.Builder().add("user_id", "" + mUser.getUser_id())
                .add("tencent_im", mUser.getTencent_im()).add("type", "1").add("groupid", "g1002"));
        View refresh = main.findViewById(R.id.hot_recycler);
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        pull(refresh);
        TestSupport.waitUntil(() -> str(R.string.already_join).equals(joinText(main, G2)), 5000);
        assertEquals(RefreshState.None, ((SmartRefreshLayout) refresh).getState());
    }

    @Test
    public void conversationsOpenPinAndDelete() {
        MainActivity main = chatTab("13916000102");
        V2TIMManager.setGroupMember("g1001", mUser.getTencent_im(), null, 0);
        V2TIMManager.setGroupMember("g1002", mUser.getTencent_im(), null, 0);
        V2TIMManager.receiveGroupMessage("g1001", "g925_3", "first-102");
        V2TIMManager.receiveGroupMessage("g1002", "g925_3", "second-102");
        TestSupport.settle(200);
        assertEquals("second-102 first-102", conversations(main));

        list(main).getChildAt(1).performClick();
        assertEquals("g1001", ((ChatInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("chat_info")).getId());
        assertEquals(str(R.string.chat_top), menu(main, 1, 0));
        assertEquals("first-102 second-102", conversations(main));
        assertEquals(str(R.string.quit_chat_top), menu(main, 0, 0));
        assertEquals("second-102 first-102", conversations(main));
        assertEquals(str(R.string.chat_delete), menu(main, 0, 1));
        assertEquals("first-102", conversations(main));
    }

    @Test
    public void sentTextShowsInChatAndConversationRow() {
        MainActivity main = chatTab("13916000103");
        Activity chat = openJoined(main, G1);
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        layout.getInputLayout().getInputText().setText("hello-103");
        ViewGroup input = layout.getInputLayout();
        input.getChildAt(input.getChildCount() - 1).performClick();
        TestSupport.settle(200);
        assertTrue(TestSupport.screenText(chat).contains("hello-103"));
        assertTrue(conversations(main).contains("hello-103"));
    }

    @Test
    public void memberLeavesAndTabShowsGroupNotJoined() {
        MainActivity main = chatTab("13916000104");
        Activity chat = openJoined(main, G2);
        assertEquals(str(R.string.quit_chat), leave(chat));
        assertTrue(chat.isFinishing());
        TestSupport.waitUntil(() -> str(R.string.join_chat).equals(joinText(main, G2)), 5000);
        assertEquals("", conversations(main));
    }

    @Test
    public void ownerDissolvesGroup() {
        MainActivity main = chatTab("13800000001");
        assertEquals(str(R.string.already_join), joinText(main, G3));
        hotRow(main, G3).performClick();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(str(R.string.remove_chat), leave(chat));
        TestSupport.waitUntil(() -> !TestSupport.screenText(main).contains(G3), 5000);
        assertFalse(TestSupport.post("index/chat/getgroup", new FormBody.Builder().add("user_id", "1"))
                .toString().contains("g1003"));
    }

    /** Logs the phone's user in, starts the main screen (which signs in to the IM) and opens the chat tab. */
    private MainActivity chatTab(String mobile) {
        mUser = TestSupport.loginAs(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> mUser.getTencent_im().equals(V2TIMManager.getLoginUser()), 5000);
        main.findViewById(R.id.ll_chat).performClick();
        TestSupport.waitUntil(() -> ((RecyclerView) main.findViewById(R.id.hot_recycler)).getChildCount() > 0, 5000);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        return main;
    }

    /** Joins the group from the hot strip and opens the chat that the join starts. */
    private static Activity openJoined(MainActivity main, String name) {
        hotRow(main, name).findViewById(R.id.tv_join_chat).performClick();
        TestSupport.waitUntil(() -> str(R.string.already_join).equals(joinText(main, name)), 5000);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the chat's settings, taps leave and confirms; answers the leave button's label. */
    private static String leave(Activity chat) {
        ((ViewGroup) ((ChatLayout) chat.findViewById(R.id.chat_layout)).getTitle()).getChildAt(2).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        ActivityController<ChatSettingActivity> controller = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup();
        Activity setting = controller.get();
        TextView logout = setting.findViewById(R.id.tv_logout);
        TestSupport.waitUntil(() -> ((TextView) setting.findViewById(R.id.tv_name)).length() > 0, 5000);
        String label = logout.getText().toString();
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.welralia_tv_confirm).performClick();
        TestSupport.waitUntil(setting::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, null);
        return label;
    }

    private static View hotRow(MainActivity main, String name) {
        RecyclerView hot = main.findViewById(R.id.hot_recycler);
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (name.equals(((TextView) hot.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return hot.getChildAt(i);
            }
        }
        return null;
    }

    private static String joinText(MainActivity main, String name) {
        View row = hotRow(main, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_join_chat)).getText().toString();
    }

    private static ViewGroup list(MainActivity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.conversation_layout)).getChildAt(0);
    }

    /** The rows' last messages (text after "sender: "), top to bottom. */
    private static String conversations(MainActivity main) {
        ViewGroup list = list(main);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String last = ((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString();
            out.append(i == 0 ? "" : " ").append(last.substring(last.indexOf(": ") + 2));
        }
        return out.toString();
    }

    /** Long-presses the row and taps the menu's item; answers the item's label. */
    private static String menu(MainActivity main, int position, int item) {
        list(main).getChildAt(position).performLongClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_menu_list);
        String label = ((PopMenuAction) list.getAdapter().getItem(item)).getActionName();
        list.performItemClick(null, item, item);
        TestSupport.settle(100);
        return label;
    }

    /** A finger pulling the layout's content down by 300 dp. */
    public static void pull(View layout) {
        float step = 100 * layout.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 10, 10 + Math.min(i, 3) * step, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
