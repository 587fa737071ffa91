/*
 * Replaces Google Play Services on the Robolectric host with shadows of the GoogleApiClient
 * builder and the fused location API. Once install() sets a static flag, the builder returns a
 * Client, and the shadowed location calls for that Client go to the application's LocationManager
 * GPS provider. ShadowBuilder records each connection callback so the Client it builds can call
 * them on connect. ShadowFusedLocationApi acts only when the client passed in is a Client, and
 * otherwise forwards to the real methods through reflector interfaces. The Client maps each Play
 * Services listener to the platform listener it registered, which is how removal and disconnect
 * find what to unregister.
 */
package com.torrarex.fomobility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Google Play Services as the device gives them, for a Robolectric host, which has none: with {@link #install()} a
 * GoogleApiClient connects, and the fused location provider hands on the fixes of the device's GPS provider (set
 * through ShadowLocationManager, e.g. simulateLocation): the current fix as soon as updates are requested, then each
 * new one, until the client disconnects. Not installed (the default), the app's clients fail to connect, as on a
 * device without Play Services. The shadows are registered for every test in robolectric.properties.
 */
public final class HostPlayServices {

    /**
     * Read only in ShadowBuilder.build, so a change affects clients built afterwards, not ones
     * already built; being static, it holds for every builder until uninstall() clears it.
     */
    private static boolean installed;

    private HostPlayServices() {
    }

    public static void install() {
        installed = true;
    }

    public static void uninstall() {
        installed = false;
    }

    /**
     * Looked up on every call from the current application rather than cached, so it follows the
     * application Robolectric has set up for the running test.
     */
    private static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A client connected to the host's Play Services. */
    static final class Client extends GoogleApiClient {
        /**
         * The same list object the ShadowBuilder filled, so register and unregister below change
         * the builder's list too.
         */
        private final List<ConnectionCallbacks> callbacks;
        /**
         * Keyed by reference, so two listener objects that are equal() still get separate entries;
         * each listener has at most one platform listener at a time.
         */
        private final Map<LocationListener, android.location.LocationListener> updates = new IdentityHashMap<>();
        /**
         * Set only by the task that connect() posts, cleared by disconnect(); requestUpdates does
         * not consult it.
         */
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * The request's interval becomes the platform minimum time between fixes and the minimum
         * distance is 0; no other field of the LocationRequest is used.
         */
        void requestUpdates(LocationRequest request, LocationListener listener) {
            android.location.LocationListener fixes = listener::onLocationChanged;
            // Dropping any earlier registration first makes a repeated request replace it, instead
            // of leaving two platform listeners that would each deliver every fix.
            removeUpdates(listener);
            updates.put(listener, fixes);
            gps().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, fixes, Looper.getMainLooper());
            Location current = gps().getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (current != null) {
                // The current fix is posted rather than delivered at once, so the listener
                // receives it only after this call has returned and the main looper runs.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // If the listener was removed, or requested again with a new platform
                    // listener, before the task ran, the stale fix is dropped: request then remove
                    // in the same turn delivers nothing.
                    if (updates.get(listener) == fixes) {
                        listener.onLocationChanged(current);
                    }
                });
            }
        }

        /**
         * A listener that was never registered, or is already removed, gives null here and nothing
         * happens.
         */
        void removeUpdates(LocationListener listener) {
            android.location.LocationListener fixes = updates.remove(listener);
            if (fixes != null) {
                gps().removeUpdates(fixes);
            }
        }

        @Override
        public void connect() {
            // Connecting is asynchronous: isConnected() stays false and no callback runs until the
            // main looper runs this task.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Repeated connect() calls before a disconnect call the callbacks only once.
                if (!connected) {
                    connected = true;
                    // Iterating over a copy lets a callback register or unregister callbacks
                    // during onConnected without a ConcurrentModificationException; no connection
                    // hint is passed.
                    for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                        c.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            // Synchronous, and no callback is told of the disconnection; the keys are copied
            // because removeUpdates changes the map while it is walked.
            connected = false;
            for (LocationListener listener : new ArrayList<>(updates.keySet())) {
                removeUpdates(listener);
            }
        }

        @Override
        public void reconnect() {
            // Because disconnect is immediate and connect posts, isConnected() reads false right
            // after reconnect() until the looper runs.
            disconnect();
            connect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Stays false even while the task posted by connect() is pending.
            return false;
        }

        @Override
        public ConnectionResult blockingConnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            // Ignores which API is asked about and answers only whether the client is connected.
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            // Gives null, not a failure result, while not connected.
            return connected ? ConnectionResult.RESULT_SUCCESS : null;
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks c) {
            // A callback registered twice appears twice in the list and is then called twice on
            // connect; remove takes out one occurrence.
            callbacks.add(c);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) {
            return callbacks.contains(c);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.remove(c);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener l) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener l) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        private GoogleApiClient.Builder real;
        /**
         * One list per Builder; each callback is kept here and also passed on to the real builder,
         * so both the Client and the real client see it.
         */
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
            callbacks.add(c);
            // The @Direct reflector call runs the real method instead of this shadow, so it does
            // not recurse.
            return reflector(BuilderReflector.class, real).addConnectionCallbacks(c);
        }

        @Implementation
        protected GoogleApiClient build() {
            // The flag is read at build time: not installed, the real builder builds, as on a
            // device without Play Services.
            return installed ? new Client(callbacks) : reflector(BuilderReflector.class, real).build();
        }
    }

    @ForType(GoogleApiClient.Builder.class)
    interface BuilderReflector {
        @Direct
        GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c);

        @Direct
        GoogleApiClient build();
    }

    /** LocationServices.FusedLocationApi. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class ShadowFusedLocationApi {
        @RealObject
        private Object real;

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            // For a Client this is the GPS provider's last known fix, which is null until a
            // location has been simulated.
            return client instanceof Client ? gps().getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    : reflector(FusedReflector.class, real).getLastLocation(client);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            if (!(client instanceof Client)) {
                return reflector(FusedReflector.class, real).requestLocationUpdates(client, request, listener);
            }
            ((Client) client).requestUpdates(request, listener);
            // A Client's request gives no PendingResult.
            return null;
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            if (!(client instanceof Client)) {
                return reflector(FusedReflector.class, real).removeLocationUpdates(client, listener);
            }
            ((Client) client).removeUpdates(listener);
            return null;
        }
    }

    @ForType(className = "com.google.android.gms.internal.location.zzq")
    interface FusedReflector {
        @Direct
        Location getLastLocation(GoogleApiClient client);

        @Direct
        PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

        @Direct
        PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
    }
}
