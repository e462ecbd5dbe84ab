/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: a group chat
 * view (title bar, message list, input bar) over the in-memory IM stand-in.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout mTitleBar;
    private final MessageLayout mMessageLayout;
    private final InputLayout mInputLayout;
    private final Runnable mRefresh = this::refresh;
    private Activity mActivity;
    private ChatInfo mChatInfo;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleBar = new TitleBarLayout(context);
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMessageLayout = new MessageLayout(context);
        addView(mMessageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mInputLayout = new InputLayout(context, this::sendMessage);
        addView(mInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The default behaviour: the title bar's left button closes the activity given to setContext. */
    public void initDefault() {
        mTitleBar.setOnLeftClickListener(v -> {
            if (mActivity != null) mActivity.finish();
        });
    }

    public void setContext(Activity activity) {
        mActivity = activity;
    }

    /** Opens the group chat: the user enters the group in the IM and its messages show as they come. */
    public void setChatInfo(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
        mTitleBar.setTitle(chatInfo.getChatName());
        // Joining the group is this stub's own step: the kit's chat view loads a chat but does not
        // join it.
        V2TIMManager.joinGroup(chatInfo.getId(), chatInfo.getChatName());
        GroupChatManagerKit.getInstance().setCurrentChatInfo(chatInfo);
        V2TIMManager.addListener(mRefresh);
        refresh();
    }

    public TitleBarLayout getTitle() {
        return mTitleBar;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public void exitChat() {
        V2TIMManager.removeListener(mRefresh);
        if (GroupChatManagerKit.getInstance().getCurrentChatInfo() == mChatInfo) {
            GroupChatManagerKit.getInstance().setCurrentChatInfo(null);
        }
    }

    private void sendMessage(MessageInfo msg) {
        if (mChatInfo == null) return;
        V2TIMManager.sendGroupMessage(msg.getTimMessage(), mChatInfo.getId(), new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage sent) {
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(getContext(), desc, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refresh() {
        List<MessageInfo> list = new ArrayList<>();
        for (V2TIMMessage msg : V2TIMManager.getGroupMessages(mChatInfo.getId())) list.add(new MessageInfo(msg));
        mMessageLayout.setMessages(list);
    }
}
