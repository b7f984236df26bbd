// Stand-in for the GroMore ad SDK: initialize makes the mediation config arrive on the main looper.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Here no config is fetched over a network: it counts as loaded on the main looper's next turn,
 * which also runs each callback registered before then, once.
 */
public class GMMediationAdSdk {
    private static boolean configLoaded;
    private static final List<GMSettingConfigCallback> configCallbacks = new ArrayList<>();

    public static void initialize(Context context, GMAdConfig config) {
        Log.i("GMMediationAdSdk", "initialize " + config.appId + "/" + config.appName + " debug " + config.debug);
        new Handler(Looper.getMainLooper()).post(() -> {
            configLoaded = true;
            List<GMSettingConfigCallback> waiting = new ArrayList<>(configCallbacks);
            configCallbacks.clear();
            for (GMSettingConfigCallback callback : waiting) {
                callback.configLoad();
            }
        });
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        configCallbacks.add(callback);
    }

    // No runtime permission is asked here.
    public static void requestPermissionIfNecessary(Context context) {
    }
}
