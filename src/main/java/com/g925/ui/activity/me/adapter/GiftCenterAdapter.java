/*
 * Shows gift entries with a name, a title, a rounded icon, a claim button whose state follows
 * is_get, and a horizontal row of labels. When a holder is created it gets its own nested
 * RecyclerView with a GiftLabelAdapter. convert then refills that nested adapter from the item's
 * comma-separated label string, so a recycled holder reuses its nested adapter rather than
 * building a new one.
 */
package com.g925.ui.activity.me.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.ui.fragment.ranking.adapter.GlideRoundTransformCenterCrop;
import com.welralia.net.model.GiftCenterModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftCenterAdapter extends BaseQuickAdapter<GiftCenterModel, BaseViewHolder> {

    public GiftCenterAdapter(List<GiftCenterModel> data) {
        super(R.layout.item_gift_center, data);

    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        RecyclerView recyclerView = viewHolder.getView(R.id.recycler);
        // Returning false stops the label row from being scrolled horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        // Each row's label list has its own adapter and list.
        recyclerView.setAdapter(new GiftLabelAdapter(new ArrayList<>()));

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GiftCenterModel item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_desc, item.getTitle());
        // The icon is loaded with a transform that is passed a corner radius of 5.
        GlideApp.with(getContext()).load(item.getIcon()).transform(new GlideRoundTransformCenterCrop(5)).into((AppCompatImageView) helper.getView(R.id.iv_photo));
        // An is_get of 2 enables the button with get_gift_ text and 1 disables it with
        // already_get; any other value leaves the button as the recycled view last had it.
        if (2 == item.getIs_get()) {
            helper.setEnabled(R.id.tv_get_gift, true);
            helper.setText(R.id.tv_get_gift, getContext().getString(R.string.get_gift_));
        } else if (1 == item.getIs_get()) {
            helper.setEnabled(R.id.tv_get_gift, false);
            helper.setText(R.id.tv_get_gift, getContext().getString(R.string.already_get));
        }
        // The cast relies on the adapter set in onItemViewHolderCreated. For example, "new,hot"
        // gives two labels, and an empty string gives one empty label.
        RecyclerView labels = helper.getView(R.id.recycler);
        ((GiftLabelAdapter) labels.getAdapter()).setList(Arrays.asList(item.getLabel().split(",")));
    }
}
