/*
 * Binds one reply row from a ReplyInfoBean: name, text, time, avatar and four medal icons. A name
 * flagged by StringUtils.checkNickName(name, 1) gets a fixed prefix, and any 3-4-4 digit run in it
 * is masked, the same way as in the comment list.
 */
package com.g925.ui.activity.home.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.CommentReplyModel;
import com.welralia.util.string.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentReplyAdapter extends BaseQuickAdapter<CommentReplyModel.ReplyInfoBean, BaseViewHolder> {

    public CommentReplyAdapter(List<CommentReplyModel.ReplyInfoBean> data) {
        super(R.layout.item_comment_reply_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentReplyModel.ReplyInfoBean item) {

        final String nickName = item.getNickname();

        if (StringUtils.checkNickName(nickName, 1)) {
            // The regex keeps three leading and four trailing digits, so 13912345678 becomes
            // 139****5678.
            helper.setText(R.id.tv_name, "用户" + StringUtils.replaceBracket(StringUtils.checkGetPhone(nickName).toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
        } else {
            helper.setText(R.id.tv_name, nickName);
        }


        helper.setText(R.id.tv_desc, item.getContent());
        helper.setText(R.id.tv_time, item.getCreatetime());
        final String headimgurl = item.getHeadimgurl();
        // An empty or null URL sets the default avatar, which also replaces any avatar left in a
        // recycled row.
        if (TextUtils.isEmpty(headimgurl)) {
            helper.setImageResource(R.id.iv_photo, R.mipmap.icon_user_default_photo);
        } else {
            GlideApp.with(getContext())
                    .load(headimgurl)
                    .into((CircleImageView) helper.getView(R.id.iv_photo));
        }
        // A medal value of 2 selects the highlighted icon; any other value shows the plain one.
        helper.setImageResource(R.id.tv_new_label,
                item.getMedal_first() == 2 ? R.mipmap.icon_new_player_selected : R.mipmap.icon_new_player);

        helper.setImageResource(R.id.tv_hot_label,
                item.getMedal_second() == 2 ? R.mipmap.icon_hot_player_selected : R.mipmap.icon_hot_player);
        helper.setImageResource(R.id.tv_red_label,
                item.getMedal_third() == 2 ? R.mipmap.icon_red_player_selected : R.mipmap.icon_red_player);
        helper.setImageResource(R.id.tv_master_label,
                item.getMedal_second() == 2 ? R.mipmap.icon_master_player_selected : R.mipmap.icon_master_player);
    }
}
