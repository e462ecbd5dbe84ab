/*
 * Renders the group member list with per-row management controls. Their visibility depends on both
 * the row's role and the viewing user's role, which is read from the static
 * GroupPersonActivity.mUserRole. notifyAdapter replaces or extends the adapter's data and keeps
 * mGroupPersonEntities pointing at it, so getGroupPersonEntity returns the same list the adapter
 * draws. A row whose item has isSelect set expands a bottom bar with set/cancel admin and
 * ban/unban actions.
 */
package com.g925.ui.fragment.chat.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.ui.fragment.chat.activity.GroupPersonActivity;
import com.welralia.net.model.GroupMembersModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员适配器
 */

public class GroupPersonAdapter extends BaseQuickAdapter<GroupMembersModel, BaseViewHolder> {
    /**
     * After notifyAdapter this refers to the adapter's own data list, so edits through it change
     * what is drawn; it is null until notifyAdapter runs.
     */
    private List<GroupMembersModel> mGroupPersonEntities;

    public GroupPersonAdapter(List<GroupMembersModel> data) {
        super(R.layout.item_group_person_layout, data);
    }

    /**
     * A false isDropDown replaces the list, a true value appends to it, in the data the adapter
     * draws, which getGroupPersonEntity then returns.
     */
    public void notifyAdapter(List<GroupMembersModel> data, boolean isDropDown) {
        if (!isDropDown) {
            setNewInstance(data);
        } else {
            getData().addAll(data);
        }
        this.mGroupPersonEntities = getData();
        notifyDataSetChanged();
    }

    public List<GroupMembersModel> getGroupPersonEntity(){
        // Before any notifyAdapter call, this hands out a fresh empty list that is not the
        // adapter's data.
        if (mGroupPersonEntities == null){
            mGroupPersonEntities = new ArrayList<>();
        }
        return mGroupPersonEntities;
    }
    @Override
    protected void convert(BaseViewHolder helper, GroupMembersModel item) {
        helper.setText(R.id.tv_name,item.getNickname());
        String logo = item.getHeadimgurl();
        if (!TextUtils.isEmpty(logo)) {
            GlideApp.with(getContext()).load(logo).into((CircleImageView) helper.getView(R.id.iv_photo));
        } else {
            helper.setImageResource(R.id.iv_photo,R.mipmap.icon_user_default_photo);
        }
        // banned_time is in seconds and is scaled to milliseconds, and zero means not banned; e.g.
        // 1,700,000,000 s shows the icon while the current time is at or before 1,700,000,000,000
        // ms.
        helper.setVisible(R.id.iv_banner, item.getBanned_time()!=0L&&item.getBanned_time()*1000L>= System.currentTimeMillis());
        // The edit icon never shows on an Owner row. It shows on an Admin row only when the viewer
        // is Owner, and on a Member row whenever the viewer is not a Member.
        switch (item.getRole()) {
            case "Owner":
                helper.setVisible(R.id.tv_label,true);
                helper.setText(R.id.tv_label,getContext().getResources().getString(R.string.owner));
                helper.setVisible(R.id.iv_edit,false);
                break;
            case "Admin":
                helper.setVisible(R.id.tv_label,true);
                helper.setText(R.id.tv_label,getContext().getResources().getString(R.string.admin));
                helper.setVisible(R.id.iv_edit,"Owner".equals(GroupPersonActivity.mUserRole));
                break;
            case "Member":
                helper.setVisible(R.id.tv_label,false);
                helper.setVisible(R.id.iv_edit,!"Member".equals(GroupPersonActivity.mUserRole));
                break;
        }
        if (getItem(helper.getAdapterPosition()).isSelect){
            helper.setImageResource(R.id.iv_edit,R.mipmap.icon_chat_manager_edit);
            helper.setGone(R.id.ll_bottom,false);
            // Only an Owner viewer gets the set/cancel admin action; Admin and Member viewers have
            // it hidden.
            switch (GroupPersonActivity.mUserRole) {
                case "Owner":
                    helper.setGone(R.id.tv_add_admin,false);
                    break;
                case "Admin":
                    helper.setGone(R.id.tv_add_admin,true);
                    break;

                case "Member":
                    helper.setGone(R.id.tv_add_admin,true);
                    break;
            }
            helper.setText(R.id.tv_add_admin,"Admin".equals(item.getRole())?getContext().getResources().getString(R.string.cancel_admin):getContext().getResources().getString(R.string.set_admin));
            // Uses the same ban test as the banner icon, so the button offers unban exactly when
            // the icon is visible.
            helper.setText(R.id.tv_banned_user,item.getBanned_time()!=0L&&item.getBanned_time()*1000L>=System.currentTimeMillis()?getContext().getResources().getString(R.string.cancel_band):getContext().getResources().getString(R.string.band));
        } else {
            helper.setImageResource(R.id.iv_edit,R.mipmap.icon_chat_manager);
            helper.setGone(R.id.ll_bottom,true);
        }
    }
}
