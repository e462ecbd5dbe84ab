package com.g925.ui.activity.me.entity;

/**
 * One delivery address row. isSelect marks the row for deletion in edit mode; the adapter reads
 * the field directly.
 */
public class AddressEntity {

    private String name;
    public boolean isSelect;

    public AddressEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
