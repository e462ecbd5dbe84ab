package com.welralia.util.phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welralia.util.permission.PermissionChecker;

/**
 * Device identity.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * The phone's device id (IMEI) when READ_PHONE_STATE is granted and the system gives it out;
     * otherwise ANDROID_ID, or "" when neither is there.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                id = tm == null ? null : tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later give the device id to system apps only.
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
