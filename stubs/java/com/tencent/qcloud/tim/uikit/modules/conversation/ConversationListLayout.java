/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the rows of
 * the conversation list (title and last message; pinned rows on a grey ground).
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.List;

/**
 * A LinearLayout that builds one view per row and does not scroll by itself, unlike the kit's
 * conversation list, which is a RecyclerView.
 */
public class ConversationListLayout extends LinearLayout {
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public ConversationListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    void setData(List<ConversationInfo> list) {
        removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final ConversationInfo info = list.get(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(info.isTop() ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.WHITE);
            TextView title = new TextView(getContext());
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setText(info.getTitle());
            TextView last = new TextView(getContext());
            last.setTextColor(Color.DKGRAY);
            last.setSingleLine(true);
            last.setText(info.getLastMessage());
            row.addView(title);
            row.addView(last);
            row.setOnClickListener(v -> {
                if (mClickListener != null) mClickListener.onItemClick(v, position, info);
            });
            row.setOnLongClickListener(v -> {
                if (mLongClickListener != null) mLongClickListener.OnItemLongClick(v, position, info);
                return mLongClickListener != null;
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo messageInfo);
    }
}
