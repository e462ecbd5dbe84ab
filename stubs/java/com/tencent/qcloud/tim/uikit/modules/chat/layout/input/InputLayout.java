/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: the chat's
 * input bar, a text field (or the mute banner in its place) and a send button. Voice, sticker and
 * file/photo input can't be had here: their buttons exist for the calls the code makes but stay hidden.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class InputLayout extends LinearLayout {
    private final MessageHandler mMessageHandler;
    private SendTextHandler mSendTextHandler;
    private final View mAudioButton;
    private final EditText mInputText;
    private final TextView mBannedTimeText;
    private final View mEmojiButton;
    private final View mMoreButton;

    /** handler sends a message to the chat the layout belongs to. */
    public InputLayout(Context context, MessageHandler handler) {
        super(context);
        mMessageHandler = handler;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mAudioButton = hidden();
        mInputText = new EditText(context);
        addView(mInputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mBannedTimeText = new TextView(context);
        mBannedTimeText.setVisibility(GONE);
        addView(mBannedTimeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mEmojiButton = hidden();
        mMoreButton = hidden();
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        addView(send);
    }

    private View hidden() {
        View view = new View(getContext());
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    /** Sends the typed text (through the SendTextHandler when one is set), then clears the field. */
    private void send() {
        String text = mInputText.getText().toString().trim();
        if (text.isEmpty()) return;
        if (mSendTextHandler != null) {
            mSendTextHandler.sendText();
        } else {
            mMessageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
        }
        mInputText.setText("");
    }

    /** The stand-in offers no file input, so there is nothing to switch off. */
    public void disableSendFileAction(boolean disable) {
    }

    public EditText getInputText() {
        return mInputText;
    }

    public MessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setSendTextHandler(SendTextHandler handler) {
        mSendTextHandler = handler;
    }

    public TextView getBannedTimeText() {
        return mBannedTimeText;
    }

    public View getAudioInputSwitchButton() {
        return mAudioButton;
    }

    public View getEmojiInputButton() {
        return mEmojiButton;
    }

    public View getMoreInputButton() {
        return mMoreButton;
    }

    public void showSoftInput() {
        mInputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(mInputText, 0);
    }

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    /** Takes over the send button's text path. */
    public interface SendTextHandler {
        void sendText();
    }
}
