// Stand-in for Walle (com.meituan.android.walle), written for this project from the calls its code makes.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** Reads the channel written into the installed APK's signing block (id 0x71777777, JSON). */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** The APK's channel, or null when the APK carries none or can't be read. */
    public static String getChannel(Context context) {
        File apk = new File(context.getApplicationInfo().sourceDir);
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            byte[] value = new ApkSigningBlock(file).pairs.get(ApkSigningBlock.CHANNEL_ID);
            return value == null ? null
                    : new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
        } catch (IOException | SignatureNotFoundException | JSONException e) {
            return null;
        }
    }
}
