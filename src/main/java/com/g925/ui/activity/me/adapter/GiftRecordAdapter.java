/*
 * Shows claimed gift records with a name, a title, the claim time, the cdkey code and an icon.
 * Glide loads the icon with no transform, unlike the rounded icons in GiftCenterAdapter.
 */
package com.g925.ui.activity.me.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.GiftRecordModel;

import java.util.List;

public class GiftRecordAdapter extends BaseQuickAdapter<GiftRecordModel, BaseViewHolder> {

    public GiftRecordAdapter(List<GiftRecordModel> data) {
        super(R.layout.item_gift_record_layout, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GiftRecordModel item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_desc, item.getTitle());
        // The time is appended straight after the get_gift_time string, so any spacing or
        // separator has to come from that resource.
        helper.setText(R.id.tv_time, getContext().getString(R.string.get_gift_time) + item.getGettime());
        helper.setText(R.id.tv_code, item.getCdkey());
        GlideApp.with(getContext()).load(item.getIcon()).into((AppCompatImageView) helper.getView(R.id.iv_photo));
    }
}
