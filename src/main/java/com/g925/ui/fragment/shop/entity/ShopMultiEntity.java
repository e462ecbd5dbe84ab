package com.g925.ui.fragment.shop.entity;

/**
 * One row of the shop page. The row's position picks its provider; the providers hold their own
 * sample data.
 */
public class ShopMultiEntity {

    public ShopMultiEntity() {
    }
}
