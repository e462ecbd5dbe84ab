/*
 * Shows a full-width input dialog at the bottom of the screen and posts its text as a reply to a
 * discussion. The four-argument constructor stores the game id, discussion id and the name shown
 * in the hint. onCreate inflates the layout, positions the window, wires the send button and
 * watches the host Activity's keyboard. Closing the keyboard dismisses the dialog. A reply
 * accepted with code 200 is passed to onListener with the current user's nickname. The Context
 * must be an Activity, because it is cast to one when positioning the window and attaching the
 * keyboard watcher.
 */
package com.g925.ui.activity.home.detail.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.hjq.toast.ToastUtils;
import com.welralia.ui.dialog.KeyBoardHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class CommentDialog extends Dialog implements KeyBoardHelper.SoftKeyboardStateListener {

    private static final String TAG = CommentDialog.class.getSimpleName();

    private Context context;
    private EditText et_comment;
    private TextView tv_send;
    private View mView;

    /**
     * Set only by the four-argument constructor; with the other constructors the ids stay 0 and
     * the name stays null.
     */
    private int mGameId;
    private int mDiscussId;
    private String mName;

    private onListener mListener;

    public void setListener(onListener mListener) {
        this.mListener = mListener;
    }

    public CommentDialog(@NonNull Context context) {
        this(context, R.style.InputDialogTheme);
    }

    /**
     * Keeps the Context for inflation and for the Activity casts in onCreate and initListener.
     */
    public CommentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public CommentDialog(@NonNull Context context, int gameId, int discussId, String name) {
        this(context, R.style.InputDialogTheme);
        this.context = context;
        this.mGameId = gameId;
        this.mDiscussId = discussId;
        this.mName = name;
    }

    /**
     * 重写 Dialog 创建方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //填充 View
        this.mView = LayoutInflater.from(context).inflate(R.layout.layout_comment_dialog, null);
        setContentView(mView);
        setCanceledOnTouchOutside(true);
        setCancelable(true);


        //设置 Dialog 的大小 和 位置
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        //处于底部位置
        params.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(params);
        //初始化布局
        initView();
        initListener();
    }

    private void initView() {
        et_comment = findViewById(R.id.et_comment);
        tv_send = findViewById(R.id.tv_send);

        // Focus is requested at setup so typing can start without a tap.
        et_comment.setFocusable(true);
        et_comment.setFocusableInTouchMode(true);
        et_comment.requestFocus();

        // The hint is a fixed reply prefix followed by the target name and a colon.
        et_comment.setHint("回复" + mName + ":");
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment.getText().toString();
                // Empty input is ignored; no request is sent.
                if (!TextUtils.isEmpty(content)) {
                    commitReply(content);
                }
            }
        });
    }

    /**
     * Every answer toasts data.info; only an accepted reply (code 200) clears the input, closes the
     * dialog and passes the current user's nickname to the listener.
     */
    private void commitReply(String content) {

        OkGo.<String>post(BaseURLHelper.convertURL("https://app.sample-host.example/index/home/replysubmit"))
                .tag(context)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("discuss_id", mDiscussId)
                .params("content", content)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());

                        JSONObject data = jsonObject.getJSONObject("data");
                        String info = data.getString("info");

                        ToastUtils.show(info);
                        // The toast above has already shown, so a rejected reply leaves the text
                        // and the dialog in place.
                        if (200 != jsonObject.getIntValue("code")) {
                            return;
                        }
                        et_comment.setText("");
                        dismiss();
                        if (mListener != null) {
                            mListener.onReplySuccess(UserManager.getInstance().getUser().getNickname(), content);
                        }
                    }
                });
    }

    /**
     * The watcher is attached to the host Activity's decor view, so that window's keyboard state
     * drives this dialog.
     */
    private void initListener() {
        //监听软键盘的打开与关闭
        KeyBoardHelper keyBoardHelper = new KeyBoardHelper(((Activity) context).getWindow().getDecorView());
        keyBoardHelper.addSoftKeyboardStateListener(this);
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        KeyBoardHelper.showKeyBoard(((Activity) context), this.mView);
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Hiding the keyboard closes the whole input dialog, along with any unsent text.
        dismiss();
    }

    /**
     * Receives the poster's nickname and the text so the caller can show the new reply.
     */
    public interface onListener {
        void onReplySuccess(String name, String content);
    }
}
