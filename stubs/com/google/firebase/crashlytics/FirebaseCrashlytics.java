package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics: the real SDK needs the maker's Firebase project; this one
 * logs each custom key, and each recorded exception with the keys set so far.
 */
public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private final Map<String, Object> customKeys = new LinkedHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCustomKey(String key, int value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    private synchronized void putKey(String key, Object value) {
        customKeys.put(key, value);
        Log.i(TAG, "custom key " + key + "=" + value);
    }

    public synchronized void recordException(Throwable t) {
        Log.e(TAG, "recorded exception, keys " + customKeys, t);
    }
}
