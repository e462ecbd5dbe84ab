// Stand-in for the Dongtu sticker SDK (com.dongtu), written for this project from the calls its code makes; it is not rebuilt and offers no stickers.
package com.dongtu.store.visible.messaging;

/** A sticker the store would send: its code and text; this stand-in offers none. */
public class DTStoreSticker {
    public String code;
    public String text;
}
