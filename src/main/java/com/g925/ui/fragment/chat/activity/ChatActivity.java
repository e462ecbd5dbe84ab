/*
 * Runs a group chat screen on the Tencent IM chat UI kit, sending Dongtu stickers and images as
 * custom face messages and @-mentions as custom JSON messages. initView sets up the layout, reads
 * the ChatInfo from the launching intent and installs the handlers. Long-pressing a member's
 * avatar fills the mention map and JSON object, and the send-text handler consumes them. initData
 * asks the group for the current user's member record; if a mute is still running, it replaces the
 * text field with a label showing the time left and disables the input buttons. The settings
 * screen is opened for a result, and a RESULT_OK from it closes this chat too.
 */
package com.g925.ui.fragment.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dongtu.sdk.constant.DTGender;
import com.dongtu.sdk.model.DTImage;
import com.dongtu.store.DongtuStore;
import com.dongtu.store.visible.messaging.DTStoreSendMessageListener;
import com.dongtu.store.visible.messaging.DTStoreSticker;
import com.g925.R;
import com.g925.other.UserManager;
import com.welralia.base.BaseUIActivity;
import com.welralia.util.date.DateUtils;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseUIActivity{
    private static final String TAG = ChatActivity.class.getSimpleName();
    public static final int QUIT_CHAT = 1004;

    @BindView(R.id.chat_layout)
    ChatLayout mChatLayout;

    /**
     * Comes from the "chat_info" extra and stays null when the intent has no extras or no such
     * entry, in which case initView returns before the title, send and avatar handlers are
     * installed.
     */
    private ChatInfo mChatInfo;

    /**
     * Shared by the avatar long-press handler, which sets businessID, and the send handler, which
     * sets userId and text; it is never reset, so keys from earlier sends stay on it and are
     * overwritten on the next mention send.
     */
    JSONObject json = new JSONObject();

    /**
     * Maps a mentioned member's nickname to their user ID; a second member with the same nickname
     * replaces the earlier entry.
     */
    private Map<String, String> mMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_layout;
    }

    @Override
    protected void initView() {
        // The light-status-bar flag exists from API 23, so older devices keep the default bar; the
        // white background keeps the dark icons readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        mChatLayout.initDefault();
        mChatLayout.setContext(this);

        Bundle bundle = getIntent().getExtras();
        // Registered before the extras are checked, so sticker and image sending are wired even
        // when initView returns early below.
        DongtuStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(DTStoreSticker sticker) {
                // 发送系统表情
                mChatLayout.getInputLayout().getMessageHandler().sendMessage(MessageInfoUtil.buildCustomFaceMessage(sticker.code, sticker.text));
                // Clears the text box after a sticker or image is sent, so half-typed text is
                // dropped rather than sent later.
                mChatLayout.getInputLayout().getInputText().setText("");
            }
            @Override
            public void onSendDTImage(DTImage image) {
                // 发送暖图
                HashMap data = new HashMap();
                data.put("image",  image.getImage());
                data.put("id",  image.getId());
                data.put("width",  image.getWidth());
                data.put("height",  image.getHeight());
                data.put("is_animated",  image.isAnimated());
                // The image fields go through org.json here, not fastjson like the mention
                // payload, because this buildCustomFaceMessage overload takes an org.json object.
                org.json.JSONObject jsonobj = new org.json.JSONObject(data);
                mChatLayout.getInputLayout().getMessageHandler().sendMessage(MessageInfoUtil.buildCustomFaceMessage(jsonobj));
                mChatLayout.getInputLayout().getInputText().setText("");
            }
        });

        if (bundle == null) {
            return;
        }
        mChatInfo = (ChatInfo)bundle.getSerializable("chat_info");
        if (mChatInfo == null) {
            return;
        }
        mChatLayout.setChatInfo(mChatInfo);
        // 设置用户信息，非必填
        DongtuStore.setUserInfo(
                UserManager.getInstance().getUser().getTencent_im(),
                UserManager.getInstance().getUser().getNickname(),
                DTGender.MALE,
                "",
                "",
                "",
                null);

        // Removes the send-file action from the input bar for this chat.
        mChatLayout.getInputLayout().disableSendFileAction(true);
        mChatLayout.getTitle().setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                // The Dongtu store is torn down only from this title back button; onDestroy does
                // not call destroy.
                DongtuStore.destroy();
            }
        });
        mChatLayout.getTitle().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatSettingActivity opens itself with startActivityForResult and request code
                // QUIT_CHAT (1003), which onActivityResult below checks.
                ChatSettingActivity.startActivity(ChatActivity.this, mChatInfo.getId());
            }
        });
        mChatLayout.getInputLayout().setSendTextHandler(new InputLayout.SendTextHandler() {
            @Override
            public void sendText() {
                String s = mChatLayout.getInputLayout().getInputText().getText().toString().trim();
                // 移除文本中已删除的@对象
                Iterator<String> keys = mMap.keySet().iterator();
                while (keys.hasNext()) {
                    // Drops mentions whose nickname no longer appears in the text; e.g. map
                    // {Ann→u1, Bob→u2} and text "@Ann hi" leaves only Ann→u1.
                    if (!s.contains(keys.next())) keys.remove();
                }
                // The remaining user IDs, e.g. ["u1"], are sent alongside the trimmed text so
                // receivers can tell who was mentioned.
                json.put("userId", new JSONArray(new ArrayList<Object>(mMap.values())));
                json.put("text", s);
                // With no mentions left the text goes out as a plain text message; otherwise the
                // whole JSON object is sent as a custom message.
                MessageInfo messageInfo = mMap.isEmpty() ?
                        MessageInfoUtil.buildTextMessage(s) :
                        MessageInfoUtil.buildCustomMessage(json.toString());
                mChatLayout.getInputLayout().getMessageHandler().sendMessage(messageInfo);
                // Emptied after every send, so each message only carries mentions typed since the
                // previous one.
                mMap.clear();
            }
        });
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            private EditText mInputText;

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // 因为adapter中第一条为加载条目，位置需减一
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {

            }

            @Override
            public void onUserIconLongClick(View view, int position, MessageInfo info) {
                if (info == null) return;
                mInputText = mChatLayout.getInputLayout().getInputText();

                // Returns without change if this sender is already mentioned, so the same user is
                // never added twice.
                for (String userId : mMap.values()) {
                    if (info.getFromUser().equals(userId)) return;
                }

                mMap.put(info.getTimMessage().getNickName(), info.getFromUser());
                // Marks the custom payload as a mention message; it only reaches the wire when the
                // map is non-empty at send time.
                json.put("businessID", "text_ait");
                mInputText.append("@" + info.getTimMessage().getNickName() + " ");
                // Puts the cursor after the appended "@nickname " so typing continues after the
                // mention.
                mInputText.setSelection(mInputText.getText().length());

                mChatLayout.getInputLayout().showSoftInput();
            }
        });
    }

    @Override
    protected void initData() {
        // Holds only the current user's IM ID, so the query returns at most this user's own member
        // record.
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add(UserManager.getInstance().getUser().getTencent_im());
        V2TIMManager.getGroupManager().getGroupMembersInfo(mChatInfo.getId(), groupIdList, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                for (V2TIMGroupMemberFullInfo info : v2TIMGroupMemberFullInfos) {
                    long muteUntil = info.getMuteUntil();//禁言到期时间，单位秒
                    // muteUntil is in seconds and compared in milliseconds; zero means no mute,
                    // and a past time is treated as expired.
                    if (muteUntil != 0 && muteUntil * 1000 > System.currentTimeMillis()) {
                        // Seconds left, e.g. muteUntil 1,000,600 with the clock at 1,000,000,000
                        // ms gives 1,000,600 − 1,000,000 = 600 s; it is computed once here and not
                        // counted down afterwards.
                        muteUntil = muteUntil - (System.currentTimeMillis() / 1000);

                        // While muted, the text field is hidden and the label showing the time
                        // left takes its place.
                        mChatLayout.getInputLayout().getInputText().setVisibility(View.GONE);
                        mChatLayout.getInputLayout().getBannedTimeText().setVisibility(View.VISIBLE);
                        mChatLayout.getInputLayout().getBannedTimeText().setText(getResources().getString(R.string.banding) + DateUtils.formatSeconds(muteUntil));
                        mChatLayout.getInputLayout().getBannedTimeText().setEnabled(false);
                        mChatLayout.getInputLayout().getAudioInputSwitchButton().setEnabled(false);
                        mChatLayout.getInputLayout().getEmojiInputButton().setEnabled(false);
                        mChatLayout.getInputLayout().getMoreInputButton().setEnabled(false);
                    }
                }
            }

            // On failure the input bar is left fully enabled.
            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChatLayout != null) {
            // Null when the view was never bound.
            mChatLayout.exitChat();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns RESULT_OK after it dissolves or leaves the group, so this
        // chat closes too and passes RESULT_OK on to its own caller.
        if (resultCode == Activity.RESULT_OK && requestCode == ChatSettingActivity.QUIT_CHAT) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean isSwipeEnable() {
        return false;
    }
}
