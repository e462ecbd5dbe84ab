// Stand-in for the Dongtu sticker SDK (com.dongtu), written for this project from the calls its code makes; it is not rebuilt and offers no stickers.
package com.dongtu.store;

import com.dongtu.sdk.constant.DTGender;
import com.dongtu.store.visible.messaging.DTStoreSendMessageListener;

import org.json.JSONObject;

/** Takes the chat screen's sticker-store calls; it offers no stickers, so nothing is ever sent. */
public final class DongtuStore {

    private DongtuStore() {
    }

    /** With no stickers offered, the listener is never called. */
    public static void setSendMessageListener(DTStoreSendMessageListener listener) {
    }

    public static void setUserInfo(String userId, String userName, DTGender gender, String address,
                                   String email, String phone, JSONObject extra) {
    }

    public static void destroy() {
    }
}
