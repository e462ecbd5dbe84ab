/*
 * Shows parameter groups, each a title over a single-choice tag flow, and keeps the current choice
 * per group in a map keyed by title. Creating a holder fills each missing choice with the group's
 * first option and reports the map. A tag tap stores that option and reports the map again.
 * Binding reads the map back to mark the selected tag, and the same map instance goes to the
 * listener each time.
 */
package com.g925.ui.fragment.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.activity.bean.GoodsParamsBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsParamsAdapter extends BaseQuickAdapter<GoodsParamsBean, BaseViewHolder> {

    /**
     * Keyed by group title, so two groups with the same title share one entry and one choice.
     */
    Map<String, String> mMap = new HashMap<>();
    /**
     * The list also given to the superclass, used by the tag click handler to find a row's group
     * by adapter position.
     */
    private List<GoodsParamsBean> mData;
    private TagFlowLayout mFlowLayout;
    private onSelectedListener mOnSelectedListener;

    public GoodsParamsAdapter(@Nullable List<GoodsParamsBean> data) {
        super(R.layout.item_goods_params_layout, data);
        mData = data;
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
        super.onItemViewHolderCreated(holder, viewType);
        mFlowLayout = holder.getView(R.id.flow_layout);
        // One selectable tag per flow makes each group single choice.
        mFlowLayout.setMaxSelectCount(1);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The group comes from the holder's current adapter position, and position is the
                // tapped tag's index within that group's options.
                mMap.put(mData.get(holder.getAdapterPosition()).getTitle(),
                        mData.get(holder.getAdapterPosition()).getParams().get(position));
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.onSelected(mMap);
                }
                return true;
            }
        });
        // Preselect the first option of every group
        for (GoodsParamsBean data : mData) {
            // Every group needs at least one option, because get(0) on an empty list throws. This
            // loop runs for each created row holder (scrolling creates more), so it fills only
            // groups with no choice yet and keeps the user's.
            if (!mMap.containsKey(data.getTitle())) {
                mMap.put(data.getTitle(), data.getParams().get(0));
            }
        }
        // Reports right away, so a listener set before holders are created receives the default
        // first options without any tap.
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(mMap);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsParamsBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
        // A fresh tag adapter is built on every bind, so the flow shows the bound group's options.
        MyTagAdapter adapter = new MyTagAdapter(item.getParams());
        ((TagFlowLayout) helper.getView(R.id.flow_layout)).setAdapter(adapter);
        // Shows the group's option stored in mMap (option 0 until the user picks another).
        adapter.setSelectedList(new int[] {item.getParams().indexOf(mMap.get(item.getTitle()))});
    }

    public void setOnSelectedListener(onSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    public interface onSelectedListener {
        void onSelected(Map<String, String> map);
    }

    private class MyTagAdapter extends TagAdapter<String> {

        public MyTagAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            TextView tv = (TextView) mInflater.inflate(R.layout.item_goods_params_flow_layout, parent, false);
            tv.setText(s);
            return tv;
        }
    }
}
