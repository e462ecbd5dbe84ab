/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: one pop menu
 * item, its label and its action.
 */
package com.tencent.qcloud.tim.uikit.component.action;

public class PopMenuAction {
    private String mActionName;
    private PopActionClickListener mActionClickListener;

    public String getActionName() {
        return mActionName;
    }

    public void setActionName(String actionName) {
        mActionName = actionName;
    }

    public PopActionClickListener getActionClickListener() {
        return mActionClickListener;
    }

    public void setActionClickListener(PopActionClickListener listener) {
        mActionClickListener = listener;
    }
}
