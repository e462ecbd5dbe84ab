/*
 * Provides the shop's category row. The constructor registers four child view ids for clicks, and
 * onChildClick opens AccountTradingActivity with the clicked view's text as the type.
 */
package com.g925.ui.fragment.shop.entity;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.activity.AccountTradingActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Shop row of view type 2: the trading categories; each opens the account-trading list of its
 * type (the entry's text).
 */
public class HeaderProvider extends BaseItemProvider<ShopMultiEntity> {

    public HeaderProvider() {
        // Only these ids reach onChildClick; each must be a TextView, since its text is read
        // there.
        addChildClickViewIds(R.id.tv_account_trade, R.id.tv_prop_trade, R.id.tv_coin_trade, R.id.tv_recharge);
    }

    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, ShopMultiEntity data, int position) {
        // The visible label is what gets passed, so changing a label in the layout changes the
        // type sent.
        AccountTradingActivity.start(getContext(), ((TextView) view).getText().toString());
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, ShopMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_header_provider;
    }
}
