package com.torrarex.fomobility;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.queues.InternalMsgQueue;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.ui.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's host (the device) does, under Robolectric: starts the launcher, then each activity and service
 * the app starts, runs the main looper while background work finishes, and shows the screen.
 */
public final class Host {

    public static Activity current;
    /** Intents the app started for other apps (dialer, camera, settings, ...), in order; the test answers them. */
    public static final List<Intent> OUTSIDE = new ArrayList<>();
    private static final List<Thread> WORKERS = new ArrayList<>();
    /** The task's activities, the top last; a finished one is removed and its result goes to the one below. */
    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();
    private static final java.util.Set<Activity> STOPPED = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The GPS provider on or off, as the device's settings. */
    public static void gps(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The device's network up or down, as the connectivity broadcast tells the reliable-HTTP library. */
    public static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> SimplyReliableInfra.getInstance().getState() == (up ? InternalMsgQueue.STATE_RUNNING_NORMAL
                : InternalMsgQueue.STATE_RUNNING_LOCAL_CONNECTION_DOWNED), 5000);
        settle();
    }

    /** A new fix of the device's GPS. */
    public static void gpsFix(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Starts the server and the launcher activity, then follows the app until it waits for the user. */
    public static Activity start() {
        StubServer.start();
        gps(true);
        return startWithGpsAsSet();
    }

    public static Activity startWithGpsAsSet() {
        STACK.clear();
        launch(new Intent(app(), SplashScreenActivity.class));
        settle();
        return current;
    }

    /** Logs in through the login screen as a user would, and waits for the home screen's synced data. */
    public static Activity login(String user, String password) {
        Activity login = start();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        ((EditText) login.findViewById(R.id.edtEmail)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        until(() -> current instanceof HomeScreenActivity && "synced".equals(FoMobSharedPrefs.getInstance().getLoginStatus()), 60000);
        settle();
        return current;
    }

    /** Logs in as the stand-in server's seeded officer. */
    public static Activity login() {
        return login("FO1001", "Field@123");
    }

    /** Runs the app until nothing new is started and no background work is left for a quiet while. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 8; i++) {
            quiet = step() ? 0 : quiet + 1;
        }
    }

    /** Runs the app until the condition holds (or fails after the timeout). */
    public static void until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            step();
        }
    }

    /** One round: the main looper, then a started service or activity; false when there was nothing to do. */
    public static boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        if (popFinished()) {
            return true;
        }
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            runService(service);
            return true;
        }
        Intent activity = shadowOf(app()).getNextStartedActivity();
        if (activity != null) {
            if (activity.getComponent() == null || !activity.getComponent().getPackageName().equals(app().getPackageName())) {
                OUTSIDE.add(activity);
            } else {
                launch(activity);
            }
            return true;
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        WORKERS.removeIf(w -> !w.isAlive());
        return !WORKERS.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!STACK.isEmpty() && !top().get().isFinishing()) {
                top().pause().stop();
                STOPPED.add(top().get());
            }
            STACK.add(Robolectric.buildActivity(cls, intent).setup());
            current = top().get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top activity destroyed and made again from its saved state, as after a configuration change. */
    public static Activity recreate() {
        top().recreate();
        current = top().get();
        return current;
    }

    private static ActivityController<? extends Activity> top() {
        return STACK.get(STACK.size() - 1);
    }

    /**
     * Pauses, stops and destroys finished activities; when the top one finished, the one below gets its result and
     * resumes.
     */
    private static boolean popFinished() {
        boolean topFinished = !STACK.isEmpty() && top().get().isFinishing();
        boolean any = STACK.removeIf(c -> {
            if (c.get().isFinishing()) {
                if (!STOPPED.remove(c.get())) {
                    c.pause().stop();
                }
                c.destroy();
                return true;
            }
            return false;
        });
        if (topFinished && !STACK.isEmpty()) {
            Activity finished = current;
            Activity below = top().get();
            try {
                shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started without a request code: no result to hand on
            }
            top().restart().start().resume();
            STOPPED.remove(below);
        }
        if (!STACK.isEmpty()) {
            current = top().get();
        }
        return any;
    }

    /** An IntentService handles its intent on this thread; another service gets its start command. */
    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof IntentService) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                // as on a device, an IntentService works on its own looper thread while the main looper runs,
                // one intent after the other
                Thread before = WORKERS.stream().filter(w -> w.getName().equals(cls.getSimpleName())).reduce((a, b) -> b).orElse(null);
                Thread worker = new Thread(() -> {
                    try {
                        if (before != null)
                            before.join();
                        Looper.prepare(); // an IntentService's worker is a HandlerThread
                        handle.invoke(service, intent);
                    } catch (ReflectiveOperationException e) {
                        e.getCause().printStackTrace();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }, cls.getSimpleName());
                WORKERS.add(worker);
                worker.start();
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The photo selector's camera (DialogGenerator.imageSelector, the latest dialog), answered as the camera app
     * does: a small JPEG written to the Uri the app handed it, then RESULT_OK; returns that JPEG.
     */
    public static byte[] takePhoto(Activity screen) throws Exception {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        settle();
        Intent camera = OUTSIDE.get(OUTSIDE.size() - 1);
        org.junit.Assert.assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (java.io.OutputStream o = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            o.write(jpeg.toByteArray());
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        return jpeg.toByteArray();
    }

    /** Clicks the row of the list that shows the text, once the list has rows. */
    public static void pick(ListView list, String text) {
        until(() -> list.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Whether the view, or a view inside it, shows the text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a window (an activity's or a dialog's) shows, in view order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint() == null ? "" : t.getHint());
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A PNG of the activity's window under target/screenshots. */
    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** A PNG of a window's root view under target/screenshots. */
    public static File screenshot(View root, String name) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 320;
        // as tall as the window, or as its content where that is taller (a dialog's wrapped text)
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = Math.max(root.getMeasuredHeight(), root.getHeight() > 0 ? root.getHeight() : 470);
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Robolectric makes a new Application for each test in the same class loader: the app's static singletons
     * (which a device process would lose with the process) are dropped here so the next start begins afresh.
     */
    public static void endProcess() throws Exception {
        if (field(FoMobilityApplication.class, "database").get(null) != null) {
            FoMobilityApplication.getDatabase().close();
        }
        for (String name : new String[]{"database", "appOwner", "lastVillage", "sharedPrefs"}) {
            field(FoMobilityApplication.class, name).set(null, null);
        }
        field(FoMobSharedPrefs.class, "mobSharedPrefs").set(null, null);
        // FileProvider keeps each authority's roots, which lie under the test's own files directory
        ((java.util.Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
        // LocalBroadcastManager keeps the receivers its activities registered (and never unregistered, as they were not paused)
        field(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance").set(null, null);
        // the crash handler the activities set (ActivityUtils: System.exit) belongs to this process, not to the next test's
        Thread.setDefaultUncaughtExceptionHandler(null);
        current = null;
        STACK.clear();
        STOPPED.clear();
        OUTSIDE.clear();
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
