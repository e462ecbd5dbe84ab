/*
 * A plain holder for one cart row; the count and the tick can change after creation, while the
 * name, id and price are fixed.
 */
package com.g925.ui.activity.cart.entity;

/**
 * One cart row: goods name, id, quantity, unit price and whether the row is ticked.
 */
public class ShopCartEntity {

    private String name;
    private int id;
    private int count;
    private double price;
    /**
     * Starts false, so a new row is unticked until setSelect(true).
     */
    private boolean isSelect;

    public ShopCartEntity(String name, int id, int count, double price) {
        this.name = name;
        this.id = id;
        this.count = count;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
