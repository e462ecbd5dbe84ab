/*
 * Renders payment-option cards from a list of labels and highlights the one whose position equals
 * selectedPosition. The selected index is kept only in this adapter, and setSelectedPosition just
 * stores it, so callers must refresh the adapter themselves. Card width is fixed once per holder
 * when it is created, and each card's icon is chosen by its position, not by its label text.
 */
package com.g925.ui.activity.order.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.welralia.util.screen.PixUtils;

import java.util.List;

public class SureOrderAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0, so the first card shows as selected before any tap.
     */
    private int selectedPosition = 0;

    public SureOrderAdapter(List<String> data) {
        super(R.layout.item_sure_order_layout, data);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // 每项宽度 = (屏幕宽度 - 45dp 间距) / 2
        layoutParams.width = (PixUtils.getScreenWidth() - PixUtils.dp2px(45)) / 2;
        viewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_desc, item);
        // Both branches set the background and the check icon explicitly, because a recycled
        // holder still carries whatever state it was last bound with.
        if (selectedPosition == helper.getAdapterPosition()) {
            helper.setBackgroundResource(R.id.root, R.drawable.bg_pay_select);
            helper.setVisible(R.id.iv_select_pay, true);
        } else {
            helper.setBackgroundResource(R.id.root, R.drawable.bg_pay_select_normal);
            helper.setVisible(R.id.iv_select_pay, false);
        }
        // Icons follow list order, so positions 0 to 3 each get a fixed image and any position
        // past 3 sets no icon here.
        switch (helper.getAdapterPosition()) {
            case 0:
                helper.setImageResource(R.id.iv_pay, R.mipmap.icon_alipay);
                break;
            case 1:
                helper.setImageResource(R.id.iv_pay, R.mipmap.icon_wechat);
                break;
            case 2:
                helper.setImageResource(R.id.iv_pay, R.mipmap.icon_yun_pay);
                break;
            case 3:
                helper.setImageResource(R.id.iv_pay, R.mipmap.icon_union_pay);
                break;
        }
    }

}
