package com.torrarex.fomobility.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

    /**
     * The device's ANDROID_ID, or a random UUID when the device gives none. The caller stores the
     * result once, so the id stays the same afterwards.
     */
    public static String generateUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : UUID.randomUUID().toString();
    }
}
