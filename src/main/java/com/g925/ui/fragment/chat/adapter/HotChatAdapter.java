/*
 * Shows recommended groups, each with a name, a cover whose corners Glide rounds by 5dp, and a
 * join button styled by the group's is_join value.
 */
package com.g925.ui.fragment.chat.adapter;

import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.ChatFragmentModel;

import java.util.List;

/**
 * 热门群聊adapter
 */

public class HotChatAdapter extends BaseQuickAdapter<ChatFragmentModel.RecommendedGroupBean, BaseViewHolder> {
    public HotChatAdapter(List<ChatFragmentModel.RecommendedGroupBean> data) {
        super(R.layout.item_hot_chat_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatFragmentModel.RecommendedGroupBean item) {
        helper.setText(R.id.tv_name,item.getGroupname());
        String logo = item.getGroupurl();
        // The 5dp radius is converted to pixels with the display density before Glide rounds the
        // corners, e.g. 15px at density 3.
        GlideApp.with(getContext()).load(logo).transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f,getContext().getResources().getDisplayMetrics()))).into((AppCompatImageView) helper.getView(R.id.iv_photo));
        // is_join 1 draws the already-joined style with orange text, and 2 draws the join button
        // with white text; other values set nothing on the button here.
        if (1 ==item.getIs_join()){
            helper.setBackgroundResource(R.id.tv_join_chat,R.drawable.bg_chat_hot_join_chat);
            helper.setTextColor(R.id.tv_join_chat,getContext().getResources().getColor(R.color.orange_f65d29));
            helper.setText(R.id.tv_join_chat,getContext().getResources().getString(R.string.already_join));
        }else if (2 ==item.getIs_join()){
            helper.setBackgroundResource(R.id.tv_join_chat,R.drawable.bg_add_address);
            helper.setTextColor(R.id.tv_join_chat,getContext().getResources().getColor(R.color.white));
            helper.setText(R.id.tv_join_chat,getContext().getResources().getString(R.string.join_chat));
        }
    }
}
