/*
 * Binds cart rows and handles each row's tick and quantity buttons. Each bind sets the name,
 * count, price and tick image from the entity. Each tap changes the entity first and then calls
 * the listener, which the cart activity uses to recompute the total from all selected rows.
 * Select-all writes its flag into every entity, so the next rebind shows it.
 */
package com.g925.ui.activity.cart.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.activity.cart.ICartItemListener;
import com.g925.ui.activity.cart.entity.ShopCartEntity;

import java.util.List;

public class ShopCartAdapter extends BaseQuickAdapter<ShopCartEntity, BaseViewHolder> {

    private boolean mIsSelectedAll = false;

    /**
     * Null until setCartItemListener is called; every call site checks for null, so rows still
     * work without a listener.
     */
    private ICartItemListener mCartItemListener = null;

    public ShopCartAdapter(List<ShopCartEntity> data) {
        super(R.layout.item_shop_cart_layout, data);
    }

    public void setCartItemListener(ICartItemListener cartItemListener) {
        mCartItemListener = cartItemListener;
    }

    /**
     * Only updates the entities; the caller must rebind the rows for the tick images to change.
     */
    public void setIsSelectedAll(boolean isSelectedAll) {
        mIsSelectedAll = isSelectedAll;
        for (ShopCartEntity entity : getData()) {
            entity.setSelect(isSelectedAll);
        }
    }


    @Override
    protected void convert(BaseViewHolder holder, ShopCartEntity entity) {
        holder.setText(R.id.tv_desc, entity.getName());
        holder.setText(R.id.et_num, entity.getCount() + "");
        holder.setText(R.id.tv_price, entity.getPrice() + "");

        // Both branches fire the listener, so a full rebind recomputes the total once per bound
        // row.
        if (entity.isSelect()) {
            holder.setImageResource(R.id.iv_check, R.mipmap.icon_selected_delete);
            if (mCartItemListener != null) {
                mCartItemListener.onItemClick(0.0);
            }
        } else {
            holder.setImageResource(R.id.iv_check, R.mipmap.icon_selected_delete_normal);
            if (mCartItemListener != null) {
                mCartItemListener.onItemClick(0.0);
            }
        }

        // Handlers are set again on each bind and capture that bind's entity, so a recycled view
        // acts on the row it now shows.
        holder.getView(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.isSelect()) {
                    holder.setImageResource(R.id.iv_check, R.mipmap.icon_selected_delete_normal);
                    entity.setSelect(false);
                    if (mCartItemListener != null) {
                        // The activity recomputes from all selected rows, which now excludes this
                        // one.
                        mCartItemListener.onItemClick(entity.getPrice() * entity.getCount());
                    }
                } else {
                    holder.setImageResource(R.id.iv_check, R.mipmap.icon_selected_delete);
                    entity.setSelect(true);
                    if (mCartItemListener != null) {
                        double price = entity.getPrice() * entity.getCount();
                        mCartItemListener.onItemClick(price);
                    }
                }
            }
        });

        holder.getView(R.id.tv_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldCount = entity.getCount();
                // Counts stop at 1; at 1 a tap does nothing.
                if (oldCount > 1) {
                    oldCount--;
                    entity.setCount(oldCount);
                    holder.setText(R.id.et_num, oldCount + "");
                    // An unselected row is not part of the total, so changing its count needs no
                    // callback.
                    if (entity.isSelect()) {
                        if (mCartItemListener != null) {
                            double price = oldCount * entity.getPrice();
                            mCartItemListener.onItemClick(price);
                        }
                    }
                }
            }
        });

        holder.getView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldCount = entity.getCount();
                // Unlike reduce, this has no upper limit.
                oldCount++;

                entity.setCount(oldCount);
                holder.setText(R.id.et_num, oldCount + "");
                if (entity.isSelect()) {
                    if (mCartItemListener != null) {
                        double price = oldCount * entity.getPrice();
                        mCartItemListener.onItemClick(price);
                    }
                }
            }
        });
    }
}
