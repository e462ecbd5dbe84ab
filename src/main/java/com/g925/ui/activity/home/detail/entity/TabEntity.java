/*
 * An immutable tab description; the tab layout reads the title and both icon values through the
 * CustomTabEntity getters.
 */
package com.g925.ui.activity.home.detail.entity;

import com.welralia.ui.tablayout.common.listener.CustomTabEntity;

/**
 * A tab with a title and its selected and unselected icons.
 */
public class TabEntity implements CustomTabEntity {

    private String title;
    private int selectedIcon;
    /**
     * Returned for the tab when it is not current; selectedIcon when it is.
     */
    private int unSelectedIcon;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
