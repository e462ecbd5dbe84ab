// Stand-in for Walle (com.meituan.android.walle), written for this project from the calls its code makes.
package com.meituan.android.walle;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The APK signing block: the ID-value pairs stored between an APK's entries and its central
 * directory ([size][pairs: length, id, value][size]["APK Sig Block 42"], little-endian).
 */
final class ApkSigningBlock {
    static final int CHANNEL_ID = 0x71777777;
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    final Map<Integer, byte[]> pairs = new LinkedHashMap<>();
    private final long mStart;
    private final long mCentralDirOffset;
    private final long mEocdOffset;

    ApkSigningBlock(RandomAccessFile apk) throws IOException, SignatureNotFoundException {
        mEocdOffset = findEndOfCentralDir(apk);
        mCentralDirOffset = read(apk, mEocdOffset + 16, 4).getInt() & 0xffffffffL;
        if (mCentralDirOffset < 32 || mCentralDirOffset > mEocdOffset) {
            throw new SignatureNotFoundException("No APK signing block");
        }
        ByteBuffer footer = read(apk, mCentralDirOffset - 24, 24);
        long size = footer.getLong();
        if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI) {
            throw new SignatureNotFoundException("No APK signing block");
        }
        mStart = mCentralDirOffset - size - 8;
        if (size < 24 || mStart < 0) {
            throw new SignatureNotFoundException("Bad APK signing block size");
        }
        // The size field at the start of the block (at mStart) is skipped here and never compared
        // with the footer's. Walle's parser, like Android's v2 verifier, rejects a block whose two
        // sizes differ; this stub does not.
        ByteBuffer buffer = read(apk, mStart + 8, (int) (size - 24));
        while (buffer.remaining() >= 12) {
            long length = buffer.getLong();
            if (length < 4 || length > buffer.remaining()) {
                throw new SignatureNotFoundException("Bad APK signing block pair");
            }
            int id = buffer.getInt();
            byte[] value = new byte[(int) length - 4];
            buffer.get(value);
            pairs.put(id, value);
        }
    }

    /** Writes the pairs back as the block, moving the central directory and its EOCD after it. */
    void write(RandomAccessFile apk) throws IOException {
        ByteBuffer tail = read(apk, mCentralDirOffset, (int) (apk.length() - mCentralDirOffset));
        int pairsLength = 0;
        for (byte[] value : pairs.values()) {
            pairsLength += 12 + value.length;
        }
        ByteBuffer block = ByteBuffer.allocate(pairsLength + 32).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(pairsLength + 24);
        for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
            block.putLong(pair.getValue().length + 4).putInt(pair.getKey()).put(pair.getValue());
        }
        block.putLong(pairsLength + 24).putLong(MAGIC_LO).putLong(MAGIC_HI);
        tail.putInt((int) (mEocdOffset - mCentralDirOffset + 16), (int) (mStart + block.capacity()));
        apk.seek(mStart);
        apk.write(block.array());
        apk.write(tail.array());
        apk.setLength(apk.getFilePointer());
    }

    /** The End of Central Directory record: signature 0x06054b50, its comment reaching the end. */
    private static long findEndOfCentralDir(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        int tailLength = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer tail = read(apk, length - tailLength, tailLength);
        for (int i = tailLength - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50 && (tail.getShort(i + 20) & 0xffff) == tailLength - 22 - i) {
                return length - tailLength + i;
            }
        }
        throw new IOException("Not a zip file: no end of central directory");
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
