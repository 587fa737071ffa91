package com.torrarex.fomobility.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts with the application context. initialize must run before getInstance. Callers
 * on other threads (server callbacks, background tasks) are served on the main thread.
 */
public class ToastMaker {

    private static ToastMaker toastMaker;
    private final Context context;
    private final Handler mainHandler;

    private ToastMaker(Context context) {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void initialize(Context context) {
        toastMaker = new ToastMaker(context);
    }

    public static ToastMaker getInstance() {
        return toastMaker;
    }

    public void createToast(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void createToast(int stringRes) {
        createToast(context.getString(stringRes));
    }
}
