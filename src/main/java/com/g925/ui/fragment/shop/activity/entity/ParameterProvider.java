/*
 * Supplies the third row of the goods-detail list, which shows the chosen product parameter. The
 * holder's text view is cached when the holder is created. Tapping the row opens a parameter
 * dialog, and its selection callback writes the chosen parameter text into that cached view,
 * ignoring the price it also receives.
 */
package com.g925.ui.fragment.shop.activity.entity;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.activity.dialog.GoodsParamsDialog;
import com.welralia.base.BaseDialog;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ParameterProvider extends BaseItemProvider<GoodsDetailMultiEntity> {

    /**
     * Set only in onViewHolderCreated and read later by the dialog callback, so it points at the
     * most recently created holder's text view.
     */
    private AppCompatTextView mTvParams;
    private List<String> mList = new ArrayList<>();

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        mTvParams = helper.getView(R.id.tv_params);
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, GoodsDetailMultiEntity data, int position) {
        super.onClick(helper, view, data, position);
        new GoodsParamsDialog.Builder(getContext()).setListener(new GoodsParamsDialog.OnListener() {
            @Override
            public void onSelected(BaseDialog dialog, String parameter, String price) {
                mTvParams.setText(parameter);
            }
        }).show();
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, GoodsDetailMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_detail_parameter_provider_layout;
    }
}
