package com.welralia.ui.tablayout.common.listener;

/**
 * One tab of a CommonTabLayout: its title and its selected and unselected icons.
 */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
