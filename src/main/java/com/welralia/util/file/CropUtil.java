package com.welralia.util.file;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Square crop of a picture through the system crop activity. The result comes to the activity's
 * onActivityResult with request code 1008; the cropped picture is then at {@link #getCropPath()}.
 * Files go through the app's FileProvider (authority: package name + ".fileprovider").
 */
public final class CropUtil {
    private static final int REQUEST_CODE = 1008;
    private static final CropUtil INSTANCE = new CropUtil();
    private String mCropPath;

    private CropUtil() {
    }

    public static CropUtil getInstance() {
        return INSTANCE;
    }

    public void startPhotoZoom(Activity activity, File file) {
        String authority = activity.getPackageName() + ".fileprovider";
        File out = new File(activity.getCacheDir(), "crop.jpg");
        mCropPath = out.getAbsolutePath();
        Uri outUri = FileProvider.getUriForFile(activity, authority, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(FileProvider.getUriForFile(activity, authority, file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The clip carries the output uri so that the write grant reaches the crop activity too.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The file the last crop writes to. */
    public String getCropPath() {
        return mCropPath;
    }
}
