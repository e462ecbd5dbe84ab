// Stand-in for the Dongtu sticker SDK (com.dongtu), written for this project from the calls its code makes; it is not rebuilt and offers no stickers.
package com.dongtu.store.visible.messaging;

import com.dongtu.sdk.model.DTImage;

/** Hears the user pick a sticker or picture to send; with no stickers offered it is never called. */
public interface DTStoreSendMessageListener {
    void onSendSticker(DTStoreSticker sticker);

    void onSendDTImage(DTImage image);
}
