/*
 * Carries JSON messages between the app and the game box script through the Cocos JsbBridge, and
 * sends replies back on two channels, callback and event. init must run before messages can
 * arrive. Each incoming message is dispatched on its methed field: it either asks AppActivity to
 * send app info or stores the box's params in the shared AdManager.
 */
package com.fenvero.gamebox;

import android.util.Log;

import com.cocos.lib.JsbBridge;
import com.fenvero.gamebox.ad.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与游戏盒子脚本通信：消息为带 methed 字段的 JSON
 */
public class JsBridge {
    private static final String TAG = "JsBridge";

    public static void init() {
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String arg0, String arg1) {
                // Only the second argument, the message body, is used.
                onBoxMessage(arg1);
            }
        });
    }

    private static void onBoxMessage(String data) {
        Log.d(TAG, "onBoxMessage: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A message without methed makes getString throw; the catch below logs the stack trace
            // and drops the message. An unknown methed value matches no case and does nothing.
            switch (jsonObject.getString("methed")) {
                case "getappparam":
                    AppActivity.instance.sendAppInfo();
                    break;
                case "setparams":
                    AdManager.getInstance().params = jsonObject.optString("params");
                    AdManager.getInstance().gameParams = jsonObject.optString("gameParams");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendCallback(String data) {
        JsbBridge.sendToScript("callback", data);
    }

    public static void sendEvent(String data) {
        JsbBridge.sendToScript("event", data);
    }
}
