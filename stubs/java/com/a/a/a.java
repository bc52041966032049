/*
 * Stand-in for an obfuscated library, not served here, that tells when this app comes to the
 * foreground or goes to the background, written from EmojiService's use. It counts the
 * application's started activities.
 */
package com.a.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class a implements Application.ActivityLifecycleCallbacks {
    private static final Map<Application, a> detectors = new WeakHashMap<>();
    private final List<c> listeners = new CopyOnWriteArrayList<>();
    private int started;

    /**
     * The detector for that application.
     */
    public static synchronized a b(Application application) {
        a detector = detectors.get(application);
        if (detector == null) {
            detector = new a();
            application.registerActivityLifecycleCallbacks(detector);
            detectors.put(application, detector);
        }
        return detector;
    }

    /**
     * Registers the listener; the handle's a() unregisters it.
     */
    public a_2 a(c listener) {
        listeners.add(listener);
        return new a_2(this, listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (c listener : listeners) {
                listener.a();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            for (c listener : listeners) {
                listener.b();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * a() is called when the app comes to the foreground, b() when it goes to the background.
     */
    public interface c {
        void a();

        void b();
    }

    public static class a_2 {
        private final a detector;
        private final c listener;

        a_2(a detector, c listener) {
            this.detector = detector;
            this.listener = listener;
        }

        public void a() {
            detector.listeners.remove(listener);
        }
    }
}
