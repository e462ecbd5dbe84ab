/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the chat's
 * message list, one row "sender: text" each. Positions handed to the listener count a leading
 * loading row, as the kit's list has one: the message at index i is reported at position i + 1.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ListView of plain "sender: text" rows, unlike the kit's message list, which is a RecyclerView
 * with avatars and message bubbles.
 */
public class MessageLayout extends ListView {
    private final List<MessageInfo> mMessages = new ArrayList<>();
    private OnItemClickListener mListener;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public MessageInfo getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageInfo info = getItem(position);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(pad, pad, pad, pad);
            TextView sender = new TextView(getContext());
            sender.setTypeface(Typeface.DEFAULT_BOLD);
            sender.setTextColor(Color.BLACK);
            sender.setText(info.getTimMessage().getNickName() + ": ");
            TextView text = new TextView(getContext());
            text.setTextColor(Color.BLACK);
            text.setText(info.getTimMessage().getText());
            row.addView(sender);
            row.addView(text);
            sender.setOnClickListener(v -> {
                if (mListener != null) mListener.onUserIconClick(v, position + 1, info);
            });
            sender.setOnLongClickListener(v -> {
                if (mListener != null) mListener.onUserIconLongClick(v, position + 1, info);
                return true;
            });
            text.setOnLongClickListener(v -> {
                if (mListener != null) mListener.onMessageLongClick(v, position + 1, info);
                return true;
            });
            return row;
        }
    };

    public MessageLayout(Context context) {
        super(context);
        setAdapter(mAdapter);
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    public void setMessages(List<MessageInfo> messages) {
        mMessages.clear();
        mMessages.addAll(messages);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** The message's pop menu, under the pressed view: copy its text. */
    public void showItemPopMenu(int index, MessageInfo messageInfo, View view) {
        // Only copy is offered here; the kit's menu also has delete, and recall for the user's own
        // messages.
        PopMenuAction copy = new PopMenuAction();
        copy.setActionName("复制");
        copy.setActionClickListener((position, data) -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", ((MessageInfo) data).getTimMessage().getText()));
        });
        List<PopMenuAction> actions = Collections.singletonList(copy);
        ListView list = new ListView(getContext());
        PopDialogAdapter adapter = new PopDialogAdapter();
        list.setAdapter(adapter);
        adapter.setDataSource(actions);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        PopupWindow window = PopWindowUtil.popupWindow(list, this, location[0], location[1] + view.getHeight());
        list.setOnItemClickListener((parent, item, pos, id) -> {
            actions.get(pos).getActionClickListener().onActionClick(index, messageInfo);
            window.dismiss();
        });
    }

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onUserIconLongClick(View view, int position, MessageInfo messageInfo);
    }
}
