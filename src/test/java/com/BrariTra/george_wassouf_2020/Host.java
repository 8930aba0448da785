package com.BrariTra.george_wassouf_2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The host's part that Robolectric leaves to the caller: runs each service the app starts
 * (an IntentService's work on its own worker) and delivers what is posted to the main thread, so
 * that local broadcasts arrive.
 */
final class Host {
    /**
     * One instance per service class, so later starts of a class reach the same instance, as on a
     * device.
     */
    private static final Map<Class<?>, Service> running = new HashMap<>();
    private static final Set<Class<?>> bound = new HashSet<>();
    /**
     * Not cleared by reset, so start ids keep rising across tests.
     */
    private static int startId;

    private Host() {
    }

    /** A service the test made: started intents for its class go to this instance. */
    static void register(Service service) {
        running.put(service.getClass(), service);
    }

    /** A service the app binds: bindService connects to this instance. */
    static void bind(Service service) {
        register(service);
        bound.add(service.getClass());
        Intent binding = new Intent(RuntimeEnvironment.getApplication(), service.getClass());
        // Makes bindService for this intent connect to this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                binding, binding.getComponent(), service.onBind(binding));
    }

    /** Connects the services the app binds: AudioService and AudioCacheService. */
    static void bindServices() {
        bind(Robolectric.buildService(AudioService.class).create().get());
        bind(Robolectric.buildService(AudioCacheService.class).create().get());
    }

    static void run() {
        // Delivers pending main-thread work first, which may itself start services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until nothing is left, so services started by other services are run too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service service = start(intent);
            if ((intent.getAction() == null) && bound.contains(service.getClass())) {
                continue; // Robolectric records a binding as a start too
            }
            service.onStartCommand(intent, 0, ++startId);
            if (service instanceof IntentService) {
                // Runs the queued work, then drops and destroys the service, as an IntentService
                // stops once its queue is empty; the next start creates a new one.
                shadowOf(workerLooper(service)).idle();
                running.remove(service.getClass());
                service.onDestroy();
            }
            // Delivers what the service posted, such as local broadcasts, before the next start.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The running instance of the intent's service, created when there is none. */
    static Service start(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            Service service = running.get(type);
            if (service == null) {
                // Created with the starting intent when no instance is running.
                service = Robolectric.buildService(type, intent).create().get();
                running.put(type, service);
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static Looper workerLooper(Service service) {
        try {
            // Reads IntentService's private worker looper, since this depends on the platform's
            // field name.
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            return (Looper) looper.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the services and broadcast receivers that earlier tests left. */
    static void reset() {
        running.clear();
        bound.clear();
        try {
            // LocalBroadcastManager keeps a static instance; clearing it drops receivers that
            // earlier tests registered.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
