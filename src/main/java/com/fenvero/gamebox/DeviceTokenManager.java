/*
 * Keeps one random UUID per install as the device token. init reads it from the private
 * preferences file device_token, or creates one and stores it when none is there. getToken returns
 * null until init has run on the lazily created shared instance.
 */
package com.fenvero.gamebox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备token：每次安装生成一次，保存在SharedPreferences中
 */
public class DeviceTokenManager {
    private static DeviceTokenManager instance;
    private String token;

    public static DeviceTokenManager getInstance() {
        if (instance == null) {
            instance = new DeviceTokenManager();
        }
        return instance;
    }

    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_token", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
    }

    public String getToken() {
        return token;
    }
}
