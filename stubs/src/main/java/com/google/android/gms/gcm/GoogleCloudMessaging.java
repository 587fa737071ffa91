// Stand-in for play-services-gcm's GoogleCloudMessaging (not served by Maven Central): register() returns a
// registration token made locally from the device's ANDROID_ID and the sender ids, the same on every call.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId + ":" + TextUtils.join(",", senderIds);
    }
}
