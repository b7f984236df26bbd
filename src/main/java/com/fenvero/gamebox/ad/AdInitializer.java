/*
 * Installs in AdManager a RewardAdCallback that turns each reward video event into a
 * rewardadcallback message to the box. Each event builds its own JSON object. send then stamps it
 * with methed, the event name, and the adSpaceId and downTime stored by AdManager.showRewardAd. It
 * passes the resulting string to JsBridge.sendCallback.
 */
package com.fenvero.gamebox.ad;

import android.app.Activity;

import com.fenvero.gamebox.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告事件回调：每个事件以 rewardadcallback 发给游戏盒子
 */
public class AdInitializer {

    public static void init(Activity activity) {
        // This replaces any earlier callback, so after repeated init calls only the last one
        // receives events.
        AdManager.getInstance().rewardCallback = new RewardAdCallback() {
            @Override
            public void onAdLoaded() {
                send("onAdLoaded", new JSONObject());
            }

            @Override
            public void onAdLoadFailed() {
                send("onAdLoadFailed", new JSONObject());
            }

            @Override
            public void onAdClick() {
                send("onAdClick", new JSONObject());
            }

            @Override
            public void onRewardVerify(String adnName, String ecpm, String transId, String errorCode, String errorMsg) {
                // If a put fails, the event is still sent with the fields set so far. A null
                // argument is not stored as a value; put removes that key instead.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("adnName", adnName);
                    jsonObject.put("ecpm", ecpm);
                    jsonObject.put("transId", transId);
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("errorMsg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send("onRewardVerify", jsonObject);
            }

            @Override
            public void onAdClose() {
                send("onAdClose", new JSONObject());
            }

            @Override
            public void onAdShow() {
                send("onAdShow", new JSONObject());
            }

            @Override
            public void onAdError() {
                send("onAdError", new JSONObject());
            }

            @Override
            public void onAdSkip() {
                send("onAdSkip", new JSONObject());
            }

            @Override
            public void onVideoComplete() {
                send("onVideoComplete", new JSONObject());
            }
        };
    }

    private static void send(String event, JSONObject jsonObject) {
        try {
            // These keys are written after the event's own fields, so an event field with the same
            // name would be overwritten.
            jsonObject.put("methed", "rewardadcallback");
            jsonObject.put("event", event);
            // Both values come from the latest showRewardAd call, so events from an older request
            // report the newer request's values.
            jsonObject.put("adSpaceId", AdManager.getInstance().adSpaceId);
            jsonObject.put("downTime", AdManager.getInstance().downTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsBridge.sendCallback(jsonObject.toString());
    }
}
