/*
 * Shows a paged list of a group's members and lets owners and admins manage them: grant or revoke
 * admin, ban or unban, and remove. Pull-to-refresh reloads page 1 and replaces the contents of
 * mList. Load-more advances page and appends the next page to the same list, which the adapter was
 * built with. Tapping a row toggles the member's select flag, depending on the viewer's role.
 * Tapping a row button opens a confirmation dialog, and confirming sends a POST. On success the
 * member object is updated in place and only its row is redrawn.
 */
package com.g925.ui.fragment.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.fragment.chat.adapter.GroupPersonAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.GroupMembersModel;
import com.welralia.ui.dialog.MessageDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 群成员列表
 *
 */
public class GroupPersonActivity extends BaseUIActivity implements OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.tv_title)
    AppCompatTextView mTvTitle;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private GroupPersonAdapter mAdapter;
    private List<GroupMembersModel> mList = new ArrayList<>();
    public static final String GROUP_ID = "group_id";
    public static final String USER_ROLE = "user_role";
    public static final String MEMBERS = "members";
    private String groupId="";
    /**
     * The current user's role in this group, as passed by the caller. The row tap handler compares
     * it with "Owner", "Admin" and "Member". Because it is static, it is overwritten each time
     * this screen opens.
     */
    public static String mUserRole;
    /**
     * Page number starting at 1. onRefresh resets it to 1 and onLoadMore raises it before each
     * request. With size 20, page 3 asks for members 41 to 60.
     */
    private int page=1;
    private int size=20;
    /**
     * Member count from the caller, used only in the title. It is 0 if the extra is absent.
     */
    private int members;

    public static void startActivity(Activity activity, String groupId, String userRole, int members) {
    Intent   intent = new Intent(activity, GroupPersonActivity.class);
    intent.putExtra(GROUP_ID, groupId);
    intent.putExtra(USER_ROLE, userRole);
    intent.putExtra(MEMBERS, members);
    activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        groupId = getIntent().getStringExtra(GROUP_ID);
        mUserRole = getIntent().getStringExtra(USER_ROLE);
        members = getIntent().getIntExtra(MEMBERS,0);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        // The title shows the caller's count, not the number of rows loaded, so it does not change
        // after a removal.
        mTvTitle.setText("群成员("+members+")");
        // The first page is loaded only through this auto refresh, which ends up in onRefresh;
        // initData does no loading.
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupPersonAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, notifyItemChanged redraws a toggled or updated row in place
        // without the default change animation.
        mRecyclerView.setItemAnimator(null);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                GroupMembersModel entity = (GroupMembersModel) adapter.getData().get(position);
                boolean isSelect = entity.isSelect();
                // The viewer's own row never toggles; this is checked by comparing tencent_im
                // values.
                if(UserManager.getInstance().getUser().getTencent_im().equals(entity.getTencent_im())){//点击的是自己
                   return;
                }
                // A Member viewer cannot toggle anything. The switch below also handles only
                // "Owner" and "Admin", so any other role leaves the flag unchanged but still
                // redraws the row.
                if(mUserRole.equals("Member")){//普通成员
                    return;
                }
                switch (mUserRole){
                    case "Owner":
                        // An owner may toggle any row except their own.
                        if (!isSelect) {
                            entity.setSelect(true);
                        } else {
                            entity.setSelect(false);
                        }
                        break;
                    case "Admin":
                        // An admin may toggle only rows whose role is neither Owner nor Admin. For
                        // example, an admin tapping another admin's row changes nothing except a
                        // redraw.
                        if (!"Owner".equals(entity.getRole())&&!"Admin".equals(entity.getRole())) {
                            if (!isSelect) {
                                entity.setSelect(true);
                            } else {
                                entity.setSelect(false);
                            }
                        }
                        break;
                }
                mAdapter.notifyItemChanged(position);
            }
        });
        // Registering these ids makes the adapter send their taps to the child click listener
        // below instead of the row click listener.
        mAdapter.addChildClickViewIds(R.id.tv_add_admin, R.id.tv_banned_user, R.id.tv_delete);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                GroupMembersModel entity = (GroupMembersModel) adapter.getData().get(position);
                if (view.getId() == R.id.tv_add_admin) {
                    // The admin button works as a toggle: an Admin row offers removal of the role,
                    // and any other role offers promotion.
                    if("Admin".equals(entity.getRole())){
                        showCancelAdminDialog(entity, position);
                    }else {
                        showAddAdminDialog(entity, position);
                    }
                } else if (view.getId() == R.id.tv_banned_user) {
                    // banned_time is multiplied by 1000 before it is compared with the clock in
                    // milliseconds. A value of 0, or one that is already past, counts as not
                    // banned and opens the ban dialog. For example, banned_time 100 becomes 100000
                    // ms, which is in the past, so ban is offered.
                    if(entity.getBanned_time() == 0 || entity.getBanned_time()*1000L <= System.currentTimeMillis()){
                        showBannedDialog(entity, position);
                    }else {
                        showCancelBannedDialog(entity, position);
                    }

                } else if (view.getId() == R.id.tv_delete) {
                    deleteUser(entity, position);
                }

            }
        });
        setOnClickListener(R.id.iv_back);
    }
    /**
     * Asks before demoting. The confirm handler reads the member's role only when the user
     * confirms.
     */
    private void showCancelAdminDialog(GroupMembersModel entity, int position) {
        new MessageDialog.Builder(this)
                .setMessage(getResources().getString(R.string.is_remove_admin))
                .setConfirm(getResources().getString(R.string.sure))
                .setCancel(getResources().getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                       // A member whose role is already "Member" gets a toast and no request is
                       // sent.
                       if(entity.getRole().equals("Member")){
                           toast(getResources().getString(R.string.user_not_admin));
                       }else {
                           cancelAdmin(entity, position);
                       }
                    }
                })
                .show();
    }
    /**
     * Sends the demotion with the current user's ids and the target's tencent_im. Success sets the
     * local role to Member so the admin button offers promotion on the next tap.
     */
    private void cancelAdmin(GroupMembersModel entity, int position) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://service.example/index/chat/removegroupadmin"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("groupid", groupId)
                .params("other_tencent_im", entity.getTencent_im())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        // Code 200 updates the row from the captured position, which assumes the
                        // list has not shifted since the tap. Code 401 only shows the server's
                        // message, and other codes are ignored. The other actions below follow the
                        // same pattern.
                        if (200 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            entity.setRole("Member");
                            toast(info);
                            mAdapter.notifyItemChanged(position);
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }
    /**
     * Load-more path. It fetches the current page and appends it without clearing mList. A null or
     * empty page leaves the list as it was, but the adapter is still notified.
     */
    private void getGroupMember(String groupId) {
        OkGo.<BaseResponse<List<GroupMembersModel>>>post(BaseURLHelper.convertURL("https://service.example/index/chat/getgroupusers"))
                .tag(this)
                .params("groupid", groupId)
                .params("page", page)
                .params("size", size)
                .execute(new JsonCallback<BaseResponse<List<GroupMembersModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<GroupMembersModel>>> response) {
                        List<GroupMembersModel> data = response.body().data;
                        if(data!=null&&data.size()>0){
                            mList.addAll(data);
                        }
                        mAdapter.notifyAdapter(mList,false);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the load-more spinner
                        // always stops.
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_person_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Asks before promoting. As with demotion, the role is checked again only when the user
     * confirms.
     */
    private void showAddAdminDialog(GroupMembersModel entity, int position) {
        new MessageDialog.Builder(this)
                .setMessage(getResources().getString(R.string.is_add_admin))
                .setConfirm(getResources().getString(R.string.sure))
                .setCancel(getResources().getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // A row that is already Admin gets a toast instead of a second request.
                        if(entity.getRole().equals("Admin")){
                            toast(getResources().getString(R.string.user_already_admin));
                        }else {
                            addAdmin(entity, position);
                        }
                    }
                    
                })
                .show();
    }

    /**
     * Promotes the member on the server. Success sets the local role to Admin, so the admin button
     * offers removal on the next tap.
     */
    private void addAdmin(GroupMembersModel entity, int position) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://service.example/index/chat/setgroupadmin"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("groupid", groupId)
                .params("other_tencent_im", entity.getTencent_im())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (200 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            entity.setRole("Admin");
                            toast(info);
                            mAdapter.notifyItemChanged(position);
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }

    /**
     * Confirms a ban. Cancelling does nothing.
     */
    private void showBannedDialog(GroupMembersModel entity, int position) {
        new MessageDialog.Builder(this)
                .setMessage(getResources().getString(R.string.is_band_user))
                .setConfirm(getResources().getString(R.string.sure))
                .setCancel(getResources().getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        bannedUser(entity, position);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * Confirms lifting a ban. Cancelling does nothing.
     */
    private void showCancelBannedDialog(GroupMembersModel entity, int position) {
        new MessageDialog.Builder(this)
                .setMessage(getResources().getString(R.string.is_not_band_user))
                .setConfirm(getResources().getString(R.string.sure))
                .setCancel(getResources().getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        cancelBannedUser(entity, position);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }

    private void cancelBannedUser(GroupMembersModel entity, int position) {
        // im_arr is built from a one-element list with Arrays.toString, so the server gets a
        // bracketed string of the unquoted id, such as [abc], rather than repeated params.
        List<String> list=new ArrayList<>();
        list.add(entity.getTencent_im());
        OkGo.<String>post(BaseURLHelper.convertURL("https://service.example/index/chat/removebanned"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("groupid", groupId)
                .params("im_arr", Arrays.toString(list.toArray()))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (200 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                            // Resetting banned_time to 0 makes the click check treat the member as
                            // not banned, so the next tap offers the ban dialog.
                            entity.setBanned_time(0L);
                            mAdapter.notifyItemChanged(position);
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }
    /**
     * Bans a single member, sending im_arr in the same bracketed form as the unban request.
     */
    private void bannedUser(GroupMembersModel entity, int position) {
        List<String> list=new ArrayList<>();
        list.add(entity.getTencent_im());
        OkGo.<String>post(BaseURLHelper.convertURL("https://service.example/index/chat/banneduser"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("groupid", groupId)
                .params("im_arr", Arrays.toString(list.toArray()))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (200 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                            // The click check multiplies this value by 1000, which puts it far
                            // past the current time, so the next tap on the ban button offers
                            // unban.
                            entity.setBanned_time(System.currentTimeMillis() + 999999L);
                            mAdapter.notifyItemChanged(position);
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }

    /**
     * Confirms removal of a member. Cancelling does nothing.
     */
    private void deleteUser(GroupMembersModel entity, int position) {
        new MessageDialog.Builder(this)
                .setMessage(getResources().getString(R.string.is_remove_user))
                .setConfirm(getResources().getString(R.string.sure))
                .setCancel(getResources().getString(R.string.cancel))
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        removeMembers(entity, position);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }
    /**
     * Removes a single member on the server, using the same bracketed im_arr form as the ban
     * requests.
     */
    private void removeMembers(GroupMembersModel entity, int position) {
        List<String> list=new ArrayList<>();
        list.add(entity.getTencent_im());
        OkGo.<String>post(BaseURLHelper.convertURL("https://service.example/index/chat/removeuser"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("groupid", groupId)
                .params("im_arr", Arrays.toString(list.toArray()))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSON.parseObject(response.body());
                        if (200 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                            // Removes the member by object from the adapter's list, then animates
                            // out the row at the position captured when the button was tapped.
                            mAdapter.getGroupPersonEntity().remove(entity);
                            mAdapter.notifyItemRemoved(position);
                        } else if (401 == object.getIntValue("code")) {
                            String info = object.getJSONObject("data").getString("info");
                            toast(info);
                        }
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the next load-more ask for page 2.
        page=1;
        OkGo.<BaseResponse<List<GroupMembersModel>>>post(BaseURLHelper.convertURL("https://service.example/index/chat/getgroupusers"))
                .tag(this)
                .params("groupid", groupId)
                .params("page", page)
                .params("size", size)
                .execute(new JsonCallback<BaseResponse<List<GroupMembersModel>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<GroupMembersModel>>> response) {
                        // The list is cleared only on success, so a failed refresh leaves the old
                        // rows on screen.
                        mList.clear();
                        List<GroupMembersModel> data = response.body().data;
                        if(data!=null&&data.size()>0){
                            mList.addAll(data);
                        }
                        mAdapter.notifyAdapter(mList,false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner after both success and failure.
                        mRefreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is raised before the request, and getGroupMember reads the field, so from page
        // 1 the first load-more asks for page 2.
        page++;
        getGroupMember(groupId);
    }
}
