/*
 * Plugs a custom update dialog into the XUpdate library. When the library asks for a prompt, this
 * builds an UpdateDialog from the update's content and force flag, wraps the library's update
 * proxy so the dialog can start or cancel the download, and shows it. Back presses and taps
 * outside the dialog cannot dismiss it.
 */
package com.g925.ui.dialog;

import android.content.Context;

import com.g925.application.CustomPrompterProxyImpl;
import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;

public class CustomUpdatePrompter implements IUpdatePrompter {

    private Context mContext;

    public CustomUpdatePrompter(Context context) {
        mContext = context;
    }

    /**
     * 显示更新信息提示框
     *
     * @param updateEntity  更新信息
     */
    @Override
    public void showPrompt(UpdateEntity updateEntity, IUpdateProxy updateProxy, PromptEntity promptEntity) {
        // The proxy and entity are set before the description and force flag. setUpdateEntity can
        // switch the button to install right away when the APK is already on disk.
        new UpdateDialog.Builder(mContext)
                .setPrompterProxy(new CustomPrompterProxyImpl(updateProxy))
                .setUpdateEntity(updateEntity)
                .setUpdateDesc(updateEntity.getUpdateContent())
                .setIsForce(updateEntity.isForce())
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

}
