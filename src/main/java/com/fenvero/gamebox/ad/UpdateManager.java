/*
 * Checks for a newer build on a background thread and hands its download to the activity. check
 * reads the update URL from resources and fetches JSON holding versionCode and downUrl. Only when
 * the server's versionCode is higher than the installed one does it switch to the UI thread and
 * call install. Network and parse failures are logged as warnings and otherwise ignored.
 */
package com.fenvero.gamebox.ad;

import android.app.Activity;
import android.util.Log;

import com.fenvero.gamebox.AppActivity;
import com.fenvero.gamebox.AppInfo;
import com.tooo.shop.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 检查更新：服务器版本较新时下载安装包
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static UpdateManager instance;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void check(Activity activity) {
        String versionUrl = activity.getString(R.string.update_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(versionUrl).openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    try (InputStream is = conn.getInputStream()) {
                        JSONObject version = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
                        // Example: server 2 against installed 1 starts a download; 1 against 1
                        // does nothing.
                        if (version.getInt("versionCode") > AppInfo.versionCode(activity)) {
                            String downUrl = version.getString("downUrl");
                            // install is posted to the UI thread rather than run on this worker
                            // thread.
                            activity.runOnUiThread(() -> install(downUrl));
                        }
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "check: " + e);
                }
            }
        }).start();
    }

    public void install(String downUrl) {
        AppActivity.instance.downloadApk(downUrl);
    }
}
