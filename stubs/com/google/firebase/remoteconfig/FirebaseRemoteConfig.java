package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config: the real SDK needs the maker's Firebase project and its
 * servers. Here the values given to setDefaultsAsync play the console's part: get* return them
 * until a value of the same key has been activated, fetch takes a copy of them (no more often
 * than the minimum interval), and fetchAndActivate makes that copy the activated values.
 */
public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> fetched = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    /** Takes a new copy of the values unless the last copy is younger than the given interval. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastFetchMillis < 0 || now - lastFetchMillis >= minimumFetchIntervalInSeconds * 1000) {
            fetched.clear();
            fetched.putAll(defaults);
            lastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** The result is true when activating changed the activated values. */
    public synchronized Task<Boolean> fetchAndActivate() {
        fetch(settings.getMinimumFetchIntervalInSeconds());
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public synchronized String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
