// Stand-in for the Dongtu sticker SDK (com.dongtu), written for this project from the calls its code makes; it is not rebuilt and offers no stickers.
package com.dongtu.sdk.model;

/** A picture the store would send; this stand-in offers none. */
public class DTImage {
    private String mImage;
    private String mId;
    private int mWidth;
    private int mHeight;
    private boolean mAnimated;

    public String getImage() {
        return mImage;
    }

    public String getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isAnimated() {
        return mAnimated;
    }
}
