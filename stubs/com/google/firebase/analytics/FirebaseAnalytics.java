package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: the real SDK needs the maker's Firebase project; this one
 * logs each event and its parameters.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, sb.toString());
    }
}
