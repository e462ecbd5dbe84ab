/*
 * Binds group members into fixed-width grid cells for the group settings screen. Each cell shows
 * the nickname, an avatar loaded by Glide (or a default image when the URL is empty) and a role
 * label. The cell width is set once when a holder is created, and the role label's text and
 * background are chosen on each bind.
 */
package com.g925.ui.fragment.chat.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.GroupMembersModel;
import com.welralia.util.screen.PixUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 群聊的设置adapter
 */

public class ChatSettingAdapter extends BaseQuickAdapter<GroupMembersModel, BaseViewHolder> {
    public ChatSettingAdapter(List<GroupMembersModel> data) {
        super(R.layout.item_chat_setting_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Splits the screen width left over after 70dp among six cells; e.g. a 1080px screen at
        // density 3 gives (1080 − 210) / 6 = 145px per cell.
        layoutParams.width = (PixUtils.getScreenWidth() - PixUtils.dp2px(70)) / 6;
        viewHolder.itemView.setLayoutParams(layoutParams);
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
        // Owner and Admin each get a visible label with their own string and background, while
        // Member hides the label.
        switch (item.getRole()) {
            case "Owner":
                helper.setVisible(R.id.tv_label,true);
                helper.setText(R.id.tv_label,getContext().getResources().getString(R.string.owner));
                helper.setBackgroundResource(R.id.tv_label,R.drawable.bg_group_owner);
                break;
            case "Admin":
                helper.setVisible(R.id.tv_label,true);
                helper.setText(R.id.tv_label,getContext().getResources().getString(R.string.admin));
                helper.setBackgroundResource(R.id.tv_label,R.drawable.bg_group_admin);
                break;
            case "Member":
                helper.setVisible(R.id.tv_label,false);
                break;
        }
    }
}
