// Stand-in for the Dongtu sticker SDK (com.dongtu), written for this project from the calls its code makes; it is not rebuilt and offers no stickers.
package com.dongtu.sdk.constant;

/** The user's gender given to DongtuStore.setUserInfo. */
public enum DTGender {
    MALE
}
