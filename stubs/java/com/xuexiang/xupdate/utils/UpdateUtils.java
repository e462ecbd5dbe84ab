// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Where an update's APK is kept, and whether it is there already. */
public final class UpdateUtils {

    private UpdateUtils() {
    }

    /** {@code <external cache, else cache>/xupdate/update_<versionCode>.apk}. */
    public static File getApkFileByUpdateEntity(UpdateEntity updateEntity) {
        Context context = XUpdate.getContext();
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(new File(cache, "xupdate"), "update_" + updateEntity.getVersionCode() + ".apk");
    }

    /** True when the APK file exists and matches the entity's MD5 (when it has one). */
    public static boolean isApkDownloaded(UpdateEntity updateEntity) {
        File apk = getApkFileByUpdateEntity(updateEntity);
        String md5 = updateEntity.getDownLoadEntity().getMd5();
        return apk.isFile() && apk.length() > 0 && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(md5(apk)));
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
