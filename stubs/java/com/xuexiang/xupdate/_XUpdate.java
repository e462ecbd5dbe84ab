// Stand-in for XUpdate (com.xuexiang.xupdate), written for this project from the calls its code makes.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.xuexiang.xupdate.entity.DownloadEntity;

import java.io.File;

/** Starts the system installer for an APK. */
public final class _XUpdate {

    private _XUpdate() {
    }

    /**
     * Opens the installer (ACTION_VIEW, package-archive type) for the file. From Android 7 the file
     * goes out through the app's FileProvider, authority {@code <package>.fileprovider}.
     */
    public static void startInstallApk(Context context, File apkFile) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile)
                : Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** As above; the download entity is the one the file was downloaded (and checked) for. */
    public static void startInstallApk(Context context, File apkFile, DownloadEntity downloadEntity) {
        startInstallApk(context, apkFile);
    }
}
