/*
 * Sets deviceId to the Android ID, or to empty when there is none. deviceCode becomes a name-based
 * UUID (version 3, MD5) of that ID, so the same ID always gives the same code.
 */
package com.fenvero.gamebox.ad;

import android.app.Activity;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备标识：注册前为空
 */
public class DeviceIdentity {
    public static String deviceId = "";
    public static String deviceCode = "";

    public static void register(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;
        deviceCode = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
