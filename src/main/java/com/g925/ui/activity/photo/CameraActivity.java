package com.g925.ui.activity.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.g925.R;
import com.welralia.base.BaseActivity;

import java.io.File;

/**
 * Takes one photo with the device's camera app into a file of this app (shared through the
 * app's FileProvider, authority "&lt;package&gt;.fileprovider") and, when the camera answers
 * RESULT_OK, hands the file to the listener given to {@link #start}. It shows nothing itself and
 * closes once the camera returns.
 */
public class CameraActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 1010;
    private static final String FILE = "file";

    /** The listener of the one capture in progress; cleared when the screen closes. */
    private static OnCameraListener sListener;

    private File mFile;

    public interface OnCameraListener {
        void onSelected(File file);
    }

    public static void start(Activity activity, OnCameraListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // recreated while the camera was in front: its answer still comes to onActivityResult
            mFile = (File) savedInstanceState.getSerializable(FILE);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mFile = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            toast(R.string.camera_unavailable);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(FILE, mFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        OnCameraListener listener = sListener;
        sListener = null;
        if (resultCode == RESULT_OK && listener != null) {
            listener.onSelected(mFile);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            sListener = null;
        }
        super.onDestroy();
    }
}
