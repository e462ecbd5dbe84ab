package com.g925.ui.fragment.shop.activity.entity;

/**
 * One row of the goods detail page. The row's position picks its provider; the providers hold
 * their own sample data.
 */
public class GoodsDetailMultiEntity {

    public GoodsDetailMultiEntity() {
    }
}
