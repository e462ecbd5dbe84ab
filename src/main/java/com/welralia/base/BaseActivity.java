/*
 * Gives every activity shared plumbing. onCreate and onDestroy register and unregister it with
 * ActivityStackManager. A main-thread Handler runs delayed work and is emptied on destroy. request
 * and onRequestPermissionsResult form one exchange, with the pending callback held in a field
 * until the system answers.
 */
package com.welralia.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welralia.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every activity: registers it with ActivityStackManager, and offers toasts, starting an
 * activity by class, delayed work and the app's runtime permission request.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 1000;
    /** The dangerous permissions the app asks for at start. */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    /**
     * Callback of request: OnSuccess when all four permissions are granted, OnFail with the list
     * of denied ones.
     */
    public interface OnPermissionsResult {
        void OnSuccess();

        void OnFail(List<String> noPermissions);
    }

    /**
     * Bound to the main looper, so postDelayed work runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPermissionsResult mPermissionsResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending postDelayed work so none of it runs after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        ActivityStackManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /** The string extra of the intent that started this screen. */
    public String getString(String name) {
        // Returns null when the intent carries no such extra; it overloads Context.getString(int)
        // rather than replacing it.
        return getIntent().getStringExtra(name);
    }

    public void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void toast(@StringRes int id) {
        // Resolves the resource through Context.getString(int), then shows the text.
        toast(getString(id));
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /** Asks for the permissions not yet granted; the answer goes to the given callback. */
    public void request(OnPermissionsResult result) {
        // Only permissions not yet granted are asked for; when all are already granted, OnSuccess
        // runs at once with no system dialog.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.OnSuccess();
            return;
        }
        // One callback is pending at a time; a second request before the answer replaces the
        // first.
        mPermissionsResult = result;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || mPermissionsResult == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // Pairs each answered permission with its grant result by index.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        OnPermissionsResult result = mPermissionsResult;
        // Cleared before the call, so the callback can start a new request.
        mPermissionsResult = null;
        if (denied.isEmpty()) {
            result.OnSuccess();
        } else {
            result.OnFail(denied);
        }
    }
}
