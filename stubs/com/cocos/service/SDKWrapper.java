// Stand-in for the Cocos service wrapper: no SDK services are configured here, so every call passes.
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SDKWrapper {
    private static final SDKWrapper INSTANCE = new SDKWrapper();

    public static SDKWrapper shared() {
        return INSTANCE;
    }

    /**
     * Each call here does nothing, where the real wrapper passes every lifecycle event on to the
     * service SDKs it has set up.
     */
    public void init(Context context) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onBackPressed() {}
    public void onDestroy() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onStart() {}
    public void onRestart() {}
    public void onLowMemory() {}
    public void onNewIntent(Intent intent) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onSaveInstanceState(Bundle outState) {}
}
