/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: what a pop
 * menu item does; position and data are those the menu was opened for.
 */
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
