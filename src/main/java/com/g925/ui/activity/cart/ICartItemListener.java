/*
 * Callback through which cart rows ask the activity to recompute its total.
 */
package com.g925.ui.activity.cart;

public interface ICartItemListener {

    void onItemClick(double totalPrice);
}
