/*
 * Shows the settings for one group chat, identified by the group ID extra, and lets the user pin
 * it, open its members, introduction and rules, or leave or dissolve it. Each onResume sends two
 * POST requests tagged with this activity: one refills the member row and one loads the group info
 * and the user's role. The info and the role are stored together, and the role decides the label
 * and action of the logout entry and whether the detail entries respond at all. A successful
 * dissolve or quit deletes the local conversation, tells the group chat kit the group was left and
 * finishes with RESULT_OK, which the chat screen uses to close itself. Requests still pending when
 * the screen is destroyed are cancelled through the same tag.
 */
package com.g925.ui.fragment.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.fragment.chat.adapter.ChatSettingAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.ChatGroupInfoModel;
import com.welralia.net.model.GroupMembersModel;
import com.welralia.ui.dialog.MessageDialog;
import com.welralia.ui.switchbtn.SwitchButton;
import com.welralia.util.date.DateUtils;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatSettingActivity extends BaseUIActivity {

    public static final String GROUP_ID = "group_id";
    /**
     * Request code used by startActivity below; ChatActivity compares incoming results against
     * this value.
     */
    public static final int QUIT_CHAT = 1003;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.iv_photo)
    AppCompatImageView mIvPhoto;
    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;
    @BindView(R.id.tv_time)
    AppCompatTextView mTvTime;
    @BindView(R.id.tv_person_num)
    AppCompatTextView mTvPersonNum;
    @BindView(R.id.tv_rule)
    AppCompatTextView mTvRule;
    @BindView(R.id.tv_notice)
    AppCompatTextView mTvNotice;
    @BindView(R.id.tv_logout)
    AppCompatTextView mTvLogout;
    @BindView(R.id.switch_top)
    SwitchButton switchTop;

    private ChatSettingAdapter mAdapter;
    /**
     * The adapter is given this same list, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<GroupMembersModel> mList = new ArrayList<>();

    /**
     * Null until a group info response with at least one entry arrives; it is assigned together
     * with mUserRole.
     */
    private ChatGroupInfoModel.GroupInfoBean mGroupInfo;
    /**
     * Stays empty when the extra is missing, and that empty ID is still sent with every request.
     */
    private String groupId = "";
    /**
     * A non-empty value here means mGroupInfo was also set, which is what lets onClick read
     * mGroupInfo after checking only the role.
     */
    private String mUserRole;

    public static void startActivity(Activity activity, String groupId) {
        Intent intent = new Intent(activity, ChatSettingActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        // Started for a result so the caller learns when the user dissolved or left the group.
        activity.startActivityForResult(intent, QUIT_CHAT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_setting_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();

        mTvTitle.setText(getResources().getString(R.string.chat_setting));

        if (getIntent().getStringExtra(GROUP_ID) != null) {
            groupId = getIntent().getStringExtra(GROUP_ID);
        }

        // Horizontal scrolling is switched off, so the member row shows only what fits on screen
        // and cannot be swiped.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(10), 0));
        mAdapter = new ChatSettingAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // These are the view IDs handled in onClick.
        setOnClickListener(R.id.iv_back, R.id.cl_person, R.id.cl_notice, R.id.tv_logout, R.id.cl_rule);

        // The switch starts from the conversation's current pinned state, and each toggle writes
        // the new state at once.
        switchTop.setChecked(ConversationManagerKit.getInstance().isTopConversation(groupId));
        switchTop.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                ConversationManagerKit.getInstance().setConversationTop(groupId, isChecked);
            }
        });
    }

    /**
     * Loading happens in onResume instead, so the data is fetched again whenever the screen comes
     * back into view, e.g. after the member or notice screens close.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void init() {

        // The two requests are independent and may finish in either order; each one only updates
        // its own part of the screen.
        OkGo.<BaseResponse<List<GroupMembersModel>>>post(BaseURLHelper.convertURL("https://api.example/index/chat/getgroupusers"))
                .tag(this)
                .params("groupid", groupId)
                .execute(new JsonCallback<BaseResponse<List<GroupMembersModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<GroupMembersModel>>> response) {
                        // Clearing first means a reload replaces the members instead of appending
                        // to them, and a null or empty body leaves the row empty.
                        mList.clear();
                        List<GroupMembersModel> body = response.body().data;
                        if (body != null && body.size() > 0) {
                            mList.addAll(body);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the row is redrawn even when the
                        // request failed and the list stayed as it was.
                        mAdapter.notifyDataSetChanged();
                    }
                });

        OkGo.<BaseResponse<ChatGroupInfoModel>>post(BaseURLHelper.convertURL("https://api.example/index/chat/getgroupinfo"))
                .tag(this)
                .params("groupid", groupId)
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .execute(new JsonCallback<BaseResponse<ChatGroupInfoModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<ChatGroupInfoModel>> response) {
                        // Only the first group entry is used. A response without entries (a
                        // removed group) keeps both the role and the info as they were, so the
                        // entries that need the info stay inactive until it has come.
                        List<ChatGroupInfoModel.GroupInfoBean> groups = response.body().data.getGroupInfo();
                        if (groups == null || groups.isEmpty()) {
                            return;
                        }
                        mUserRole = response.body().data.getUserRole();
                        mGroupInfo = groups.get(0);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // 请求失败时群信息可能为空
                        if (mGroupInfo == null) {
                            return;
                        }

                        mTvName.setText(mGroupInfo.getName());
                        // Creation time arrives in seconds; multiplying by 1000L gives long
                        // milliseconds, e.g. 1,600,000,000 becomes 1,600,000,000,000.
                        mTvTime.setText(getResources().getString(R.string.create_time) + DateUtils.DAY_FORMAT.format(new Date(mGroupInfo.getCreateTime() * 1000L)));
                        mTvPersonNum.setText(mGroupInfo.getMemberNum() + getResources().getString(R.string.chat_members));
                        // The photo gets rounded corners of 5dp, converted to pixels for the
                        // current screen density.
                        GlideApp.with(ChatSettingActivity.this)
                                .load(mGroupInfo.getFaceUrl())
                                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())))
                                .into(mIvPhoto);

                        // The rules line shows the group's notification and the notice line shows
                        // its introduction; onClick uses the same pairing when opening each one.
                        mTvRule.setText(mGroupInfo.getNotification());
                        mTvNotice.setText(mGroupInfo.getIntroduction());

                        // Only the group owner sees the dissolve label; every other role, or no
                        // role, sees the quit label.
                        if ("Owner".equals(mUserRole)) {
                            mTvLogout.setText(getResources().getString(R.string.remove_chat));
                        } else {
                            mTvLogout.setText(getResources().getString(R.string.quit_chat));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_person:
                // An empty role means the group info has not arrived yet, so the tap is ignored.
                if (TextUtils.isEmpty(mUserRole)) return;
                // The member count from the loaded info is passed along with the role, so the
                // member screen opens without loading the group again.
                GroupPersonActivity.startActivity(this, groupId, mUserRole, mGroupInfo.getMemberNum());
                break;
            case R.id.cl_notice:
                if (TextUtils.isEmpty(mUserRole)) return;
                GroupNoticeActivity.startActivity(this, getResources().getString(R.string.chat_info), mGroupInfo.getIntroduction(), mUserRole, groupId);
                break;
            case R.id.cl_rule:
                if (TextUtils.isEmpty(mUserRole)) return;
                GroupNoticeActivity.startActivity(this, getResources().getString(R.string.chat_rule), mGroupInfo.getNotification(), mUserRole, groupId);
                break;
            case R.id.tv_logout:
                // This entry does not wait for the role: before it loads, the role is null and the
                // quit dialog is shown.
                if ("Owner".equals(mUserRole)) {
                    new MessageDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.is_remove_chat))
                            .setConfirm(getResources().getString(R.string.sure))
                            .setCancel(getResources().getString(R.string.cancel))
                            .setListener(new MessageDialog.OnListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    dissolveGroupChat();
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {

                                }
                            })
                            .show();
                } else {
                    new MessageDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.is_quit_chat))
                            .setConfirm(getResources().getString(R.string.sure))
                            .setCancel(getResources().getString(R.string.cancel))
                            .setListener(new MessageDialog.OnListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    logout();
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {

                                }
                            })
                            .show();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void dissolveGroupChat() {
        // type 1 is sent with the dissolve request; the body is read as a raw string and parsed
        // with fastjson.
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/chat/removegroup"))
                .tag(this)
                .params("groupid", groupId)
                .params("type", 1)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.body());
                        // Only code 200 removes the local conversation and finishes with
                        // RESULT_OK; 401 only shows the server's message, and any other code does
                        // nothing.
                        if (200 == jsonObject.getIntValue("code")) {
                            String msg = jsonObject.getJSONObject("data").getString("info");
                            toast(msg);

                            // 解散群组
                            ConversationManagerKit.getInstance().deleteConversation(groupId, true);
                            // The group chat kit is told the group was left before this screen
                            // returns RESULT_OK, which makes the chat screen close itself as well.
                            GroupChatManagerKit.getInstance().onGroupForceExit();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (401 == jsonObject.getIntValue("code")) {
                            String msg = jsonObject.getJSONObject("data").getString("info");
                            toast(msg);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this activity's tag, so its callbacks do not
        // update views after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }

    private void logout() {
        // Same response handling as dissolveGroupChat, but sent to the quit endpoint without the
        // type parameter.
        OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/chat/quitgroup"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("groupid", groupId)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == jsonObject.getIntValue("code")) {
                            String msg = jsonObject.getJSONObject("data").getString("info");
                            toast(msg);

                            // 退群
                            ConversationManagerKit.getInstance().deleteConversation(groupId, true);
                            GroupChatManagerKit.getInstance().onGroupForceExit();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (401 == jsonObject.getIntValue("code")) {
                            String msg = jsonObject.getJSONObject("data").getString("info");
                            toast(msg);
                        }
                    }
                });
    }
}
