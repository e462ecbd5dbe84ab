/*
 * Lets the user edit either a group intro or a group notice and posts the text to the server. The
 * caller opens the screen through startActivity for a result. The type extra is both the screen
 * title and the mode switch, chosen by comparing it with the chat_info string resource. After a
 * successful save the sent text comes back under the "content" extra with RESULT_OK, so the caller
 * can show it without reloading.
 */
package com.g925.ui.fragment.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;
import com.welralia.ui.view.NumberEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 公告编辑
 *
 */
public class GroupNoticeEditActivity extends BaseUIActivity {

    @BindView(R.id.et_notice)
    NumberEditText mEtNotice;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    /**
     * Title text passed by the caller. If it equals the chat_info resource string the screen is in
     * intro mode; any other value means notice mode.
     */
    private String type;

    private String groupId="";
    public static final String GROUP_ID = "group_id";
    public static final String TYPE = "type";
    public static final int REQUEST_CODE=1001;

    /**
     * Starts the screen with startActivityForResult under REQUEST_CODE, so the caller must match
     * that code in onActivityResult to read the saved content.
     */
    public static void startActivity(Activity activity, String type, String groupId) {
        Intent intent=new Intent(activity,GroupNoticeEditActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(GROUP_ID, groupId);
        activity.startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        groupId = getIntent().getStringExtra(GROUP_ID);
        type = getIntent().getStringExtra(TYPE);
        mTvTitle.setText(type);
        // Intro mode allows 100 characters and notice mode allows 80. For example, passing the
        // chat_info string as type gives a cap of 100.
        mEtNotice.setMaxCount(getResources().getString(R.string.chat_info).equals(type)?100:80);
        setOnClickListener(R.id.iv_back,R.id.tv_cancel,R.id.tv_save);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice_edit_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back||view.getId() == R.id.tv_cancel) {
            finish();
        } else if (view.getId() == R.id.tv_save) {
            // Empty text is refused with a toast and no request is made.
            if(!TextUtils.isEmpty(mEtNotice.getContentText())){
               //保存
                save(mEtNotice.getContentText());
            }else {
                toast(getResources().getString(R.string.save_not_empty));
            }
        }
    }

    private void save(String content) {
        // The type param is 1 for intro and 2 for notice, and the text is sent under groupintro or
        // groupnotice to match. Both use the same comparison as initView, so they stay in step
        // with the character cap.
        OkGo.<String>post(BaseURLHelper.convertURL("https://service.example/index/chat/editgroupinfo"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("groupid", groupId)
                .params("type", getResources().getString(R.string.chat_info).equals(type)?1:2)
                .params(getResources().getString(R.string.chat_info).equals(type)?"groupintro":"groupnotice", content)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        // Only code 200 closes the screen. Code 401 shows the server's info
                        // message and keeps the editor open; any other code gives no feedback.
                        if (200 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                            Intent intent=new Intent();
                            // Returns the captured argument, which is exactly the text that was
                            // sent.
                            intent.putExtra("content",content);
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }
}
