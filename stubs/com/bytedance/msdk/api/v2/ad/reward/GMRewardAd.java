// Stand-in for the GroMore ad SDK: a reward video with no ad network behind it. A load with an ad unit
// id is cached at once; a show plays it through and uses it up. Events come on the main looper.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GMRewardAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private GMAdSlotRewardVideo slot;
    private boolean ready;
    private GMRewardedAdListener listener;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        this.slot = slot;
        Log.i("GMRewardAd", "loadAd " + adUnitId + " userID " + slot.userID);
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onRewardVideoLoadFail(new AdError(40006, "empty ad unit id"));
                return;
            }
            callback.onRewardVideoAdLoad();
            ready = true;
            callback.onRewardVideoCached();
        });
    }

    /** Drops what is still pending for this ad; it sends no more events. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    // No replay is offered here, so the play-again listener is never called.
    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
    }

    public void showRewardAd(Activity activity) {
        mainHandler.post(() -> {
            if (!ready) {
                listener.onRewardedAdShowFail(new AdError(40020, "ad not ready"));
                return;
            }
            ready = false;
            listener.onRewardedAdShow();
            listener.onVideoComplete();
            Map<String, Object> customData = new HashMap<>(slot.customData);
            customData.put("adnName", "pangle");
            customData.put("ecpm", "0");
            customData.put("transId", UUID.randomUUID().toString());
            listener.onRewardVerify(new RewardItem(slot.rewardName, slot.rewardAmount, customData));
            listener.onRewardedAdClosed();
        });
    }
}
