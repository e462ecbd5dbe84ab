/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the
 * conversation list view, kept up to date with the in-memory IM stand-in.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationLayout extends LinearLayout {
    private final ConversationListLayout mList;
    private final Runnable mRefresh = this::refresh;
    private boolean mInited;

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mList = new ConversationListLayout(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the logged-in user's conversations and follows their changes. */
    public void initDefault() {
        mInited = true;
        V2TIMManager.addListener(mRefresh);
        refresh();
    }

    public ConversationListLayout getConversationList() {
        return mList;
    }

    /** Pins the row, or unpins it when pinned. */
    public void setConversationTop(int position, ConversationInfo info) {
        ConversationManagerKit.getInstance().setConversationTop(info.getId(), !info.isTop());
    }

    public void deleteConversation(int position, ConversationInfo info) {
        ConversationManagerKit.getInstance().deleteConversation(info.getId(), info.isGroup());
    }

    private void refresh() {
        mList.setData(ConversationManagerKit.getInstance().loadConversations());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mInited) initDefault();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        V2TIMManager.removeListener(mRefresh);
    }
}
