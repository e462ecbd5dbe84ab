// Stand-in for Walle (com.meituan.android.walle), written for this project from the calls its code makes.
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Writes a channel into an APK's v2 signing block as {"channel": ...} under id 0x71777777. The
 * signature stays valid: the v2 signature does not cover the other pairs of the block.
 */
public final class ChannelWriter {

    private ChannelWriter() {
    }

    public static void put(File apkFile, String channel) throws IOException, SignatureNotFoundException {
        if (!apkFile.isFile()) {
            throw new FileNotFoundException(apkFile.getPath());
        }
        try (RandomAccessFile file = new RandomAccessFile(apkFile, "rw")) {
            ApkSigningBlock block = new ApkSigningBlock(file);
            String json = "{\"channel\":" + JSONObject.quote(channel) + "}";
            block.pairs.put(ApkSigningBlock.CHANNEL_ID, json.getBytes(StandardCharsets.UTF_8));
            block.write(file);
        }
    }
}
