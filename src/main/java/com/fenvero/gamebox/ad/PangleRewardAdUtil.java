/*
 * Wraps the mediation SDK's rewarded-video ad in a lazily created singleton that AdManager drives.
 * init must run first: it starts the SDK once, builds one load callback and two show listeners,
 * and asks for permissions, and until then loadVideoAd and showVideoAd return at once. showVideoAd
 * plays the current ad if it is ready; otherwise it marks a pending show and loads, waiting for
 * the SDK config if needed, and the cached callback then calls showVideoAd again. Load, show,
 * reward and close events go to AdManager's rewardCallback, while replay events are only logged.
 */
package com.fenvero.gamebox.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.fenvero.gamebox.AppActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PangleRewardAdUtil {

    private static String TAG = "AD_PangleGmAdUtil";
    private static PangleRewardAdUtil instance;

    /**
     * Passed to GMAdConfig only on the first init, so changing it afterwards has no effect.
     */
    private String appId = "YOUR_APP_ID";
    private String appName = "NLEE";

    private boolean initialized = false;
    /**
     * When true, init shows toasts and turns on the SDK's debug flag; nothing else reads it.
     */
    private boolean debugMode = false;
    private boolean permissionRequested = false;
    /**
     * Replaced on every init call and used both to build each GMRewardAd and to show it, so it
     * stays null until init runs.
     */
    Activity activity = null;
    /**
     * Holds the last unit id given to a load or show; the config callback and the cached callback
     * read it when they fire, not when they were registered.
     */
    private String adUnitId = "";
    /**
     * Set only by the load callbacks, and cleared by showVideoAd when it starts a reload.
     */
    private boolean adLoaded;
    /**
     * Set when a show was asked for before an ad was ready; the cached callback reads it to play
     * the ad as soon as it arrives.
     */
    private boolean pendingShow = false;
    GMRewardAd rewardAd;
    private GMRewardedAdLoadCallback loadCallback;
    private GMRewardedAdListener rewardListener;
    private GMRewardedAdListener playAgainListener;

    /**
     * Returns publicParams.onlyId from AdManager's gameParams JSON, e.g.
     * {"publicParams":{"onlyId":"u9"}} gives "u9". A null or empty string, bad JSON or a missing
     * key (getJSONObject and getString throw JSONException) all give the fixed fallback "123456".
     */
    private String getUserId() {
        String publicParamsStr = AdManager.getInstance().gameParams;

        if (TextUtils.isEmpty(publicParamsStr)) {
            return "123456";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(publicParamsStr);
                JSONObject o = jsonObject.getJSONObject("publicParams");
                Logger.info(TAG, "getGameUserId: " + o.getString("onlyId"));
                return o.getString("onlyId");
            } catch (JSONException e) {
                return "123456";
            }
        }
    }

    /**
     * Creates the single shared instance on first call and returns that same object afterwards.
     */
    public static PangleRewardAdUtil getInstance() {
        if (instance == null) {
            instance = new PangleRewardAdUtil();
        }
        return instance;
    }


    /**
     * Loads at once if the SDK config is already present; otherwise registers configCallback so
     * the load happens when the config arrives.
     */
    private void loadAdOrWaitConfig() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            //config 已加载，直接加载广告
            Logger.debug(TAG, "load ad 当前config配置存在，直接加载广告");
            loadVideoAd(adUnitId);
        } else {
            //config 未加载，注册config回调，在收到config后加载广告
            Logger.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }
    /**
     * Built with the instance, so it can be registered before init has run; it loads whatever
     * adUnitId holds when the config arrives.
     */
    private final GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Logger.debug(TAG, "load ad 在config 回调中加载广告");
            loadVideoAd(adUnitId);
        }
    };

    private void requestPermission(Context context) {
        // The flag makes only the first call reach the SDK, even if init runs again.
        if (!permissionRequested) {
            permissionRequested = true;
             GMMediationAdSdk.requestPermissionIfNecessary(context);
        }
    }
    /**
     * The activity is stored on every call, but SDK setup, callback creation and the permission
     * request happen only the first time.
     */
    public void init(Activity activity, Context applicationContext) {
        this.activity = activity;

        if (!initialized) {
            if (debugMode) {
                AppActivity.showToast("聚合debug模式");
            }
            GMMediationAdSdk.initialize(applicationContext, new GMAdConfig
                    .Builder()
                    .setAppId(appId)
                    .setAppName(appName)
                    .setDebug(debugMode)
                    .build()
            );
            // Shared by every load, since loadVideoAd passes this same object each time.
            loadCallback = new GMRewardedAdLoadCallback() {
                @Override
                public void onRewardVideoAdLoad() {
                    Logger.info(TAG, "onRewardVideoAdLoad: ");
                    adLoaded = true;
                    AdManager.getInstance().rewardCallback.onAdLoaded();

                }

                @Override
                public void onRewardVideoCached() {
                    Logger.info(TAG, "onRewardVideoCached: ");
                    adLoaded = true;
                    AdManager.getInstance().rewardCallback.onAdLoaded();
                    // Only the cached callback resumes a pending show, because showVideoAd also
                    // needs isReady(); both load callbacks notify onAdLoaded, so one load can
                    // report twice. The nested showVideoAd call clears pendingShow.
                    if (pendingShow){
                        showVideoAd(adUnitId);
                    }
                }

                @Override
                public void onRewardVideoLoadFail(AdError adError) {
                    Logger.info(TAG, "onRewardVideoLoadFail: " + adError.code + "/" + adError.message);
                    // The failure is only reported; no retry starts here.
                    adLoaded = false;
                    AdManager.getInstance().rewardCallback.onAdLoadFailed();
                }
            };


            // Attached right before each show and forwards every playback event to AdManager's
            // rewardCallback.
            rewardListener = new GMRewardedAdListener() {
                @Override
                public void onRewardClick() {
                    Logger.info(TAG, "onRewardClick: ");
                    AdManager.getInstance().rewardCallback.onAdClick();
                }

                @Override
                public void onRewardVerify(@NonNull RewardItem rewardItem) {
                    Logger.info(TAG, "onRewardVerify: ");
                    String rewardName = rewardItem.getRewardName();
                    float amount = rewardItem.getAmount();
                    Map customData = rewardItem.getCustomData();
                    Logger.info(TAG, "onRewardVerify: >>" + rewardName + "/" + amount + "/" + customData.toString());

                    // The SDK's custom data is read with plain casts, so each of these keys must
                    // hold a String or be missing.
                    String adnName = (String) customData.get("adnName");
                    String ecpm = (String) customData.get("ecpm");
                    Logger.info(TAG, "onRewardVerify: " + adnName + "/" + ecpm);

                    String transId = (String) customData.get("transId");
                    // String.valueOf accepts a non-String or missing value, giving "null" when the
                    // key is absent.
                    String errorCode = String.valueOf(customData.get("errorCode"));
                    String errorMsg = (String) customData.get("errorMsg");

                    AdManager.getInstance().rewardCallback.onRewardVerify(adnName, ecpm, transId, errorCode, errorMsg);

                    // Maps the network name to a numeric id, e.g. "ks" gives 1; an unknown name
                    // keeps -1. Only id 0 is used, to log the transaction id.
                    if (!TextUtils.isEmpty(adnName)) {
                        int adnId = -1;
                        switch (adnName) {
                            case "gdt":
                                adnId = 0;
                                break;
                            case "baidu":
                                adnId = 4;
                                break;
                            case "ks":
                                adnId = 1;
                                break;
                            case "pangle":
                                adnId = 2;
                                break;
                            case "sigmob":
                                adnId = 3;
                                break;
                        }
                        if (adnId == 0) {//广点通
                            Logger.info(TAG, "rewardItem gdt: " + customData.get("transId"));
                        }

                    }

                }

                @Override
                public void onRewardedAdClosed() {
                    Logger.info(TAG, "onRewardedAdClosed: ");
                    AdManager.getInstance().rewardCallback.onAdClose();
                }

                @Override
                public void onRewardedAdShow() {
                    Logger.info(TAG, "onRewardedAdShow: ");
                    AdManager.getInstance().rewardCallback.onAdShow();
                }

                @Override
                public void onRewardedAdShowFail(@NonNull AdError adError) {
                    Logger.info(TAG, "onRewardedAdShowFail: ");
                    AdManager.getInstance().rewardCallback.onAdError();
                }

                @Override
                public void onSkippedVideo() {
                    Logger.info(TAG, "onSkippedVideo: ");
                    AdManager.getInstance().rewardCallback.onAdSkip();
                }

                @Override
                public void onVideoComplete() {
                    Logger.info(TAG, "onVideoComplete: ");
                    AdManager.getInstance().rewardCallback.onVideoComplete();
                }

                @Override
                public void onVideoError() {
                    Logger.info(TAG, "onVideoError: ");
                    AdManager.getInstance().rewardCallback.onAdError();
                }
            };

            // Handles the replay flow; it only logs and forwards nothing to AdManager, so a replay
            // grants no reward through rewardCallback.
            playAgainListener = new GMRewardedAdListener() {
                @Override
                public void onRewardClick() {
                    Logger.info(TAG, "again onRewardClick");
                }

                @Override
                public void onRewardVerify(@NonNull RewardItem rewardItem) {
                    Logger.info(TAG, "onRewardVerify: ");
                    String rewardName = rewardItem.getRewardName();
                    float amount = rewardItem.getAmount();
                    Map customData = rewardItem.getCustomData();
                    Logger.info(TAG, "again onRewardVerify: >>" + rewardName + "/" + amount + "/" + customData.toString());

                    String adnName = (String) customData.get("adnName");
                    String ecpm = (String) customData.get("ecpm");
                    Logger.info(TAG, "again onRewardVerify: " + adnName + "/" + ecpm);
                }

                @Override
                public void onRewardedAdClosed() {
                    Logger.info(TAG, "again onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdShow() {
                    Logger.info(TAG, "again onRewardedAdShow");
                }

                @Override
                public void onRewardedAdShowFail(@NonNull AdError adError) {
                    Logger.info(TAG, "again onRewardedAdShowFail");
                }

                @Override
                public void onSkippedVideo() {
                    Logger.info(TAG, "again onSkippedVideo");
                }

                @Override
                public void onVideoComplete() {
                    Logger.info(TAG, "again onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    Logger.info(TAG, "again onVideoError");
                }
            };

            // Set after all callbacks exist, so a load can never run with a null loadCallback.
            initialized = true;
            requestPermission(applicationContext);
        }

        // Runs on every init call, not only the first.
        if (debugMode) {
            AppActivity.showToast("测试穿山甲广告");
        }
    }

    /**
     * Returns without loading before init; otherwise records the unit id so later callbacks reuse
     * it.
     */
    void loadVideoAd (String adUnitId) {
        if (!initialized) {
            Logger.info(TAG, "loadVideoAd: no init");
            return;
        }
        Logger.info(TAG, "loadVideoAd adUnitId:" + adUnitId);
        this.adUnitId = adUnitId;
        // Each call destroys the previous ad object and replaces it with a new one. The load
        // callback then decides adLoaded.
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        // Bound to whichever activity the latest init stored.
        rewardAd = new GMRewardAd(activity, adUnitId);
        Map<String, String> customData = new HashMap<>();
        // Sent with the request as custom data along with the SDK's own fields.
        customData.put("deviceCode", DeviceIdentity.deviceCode);

        // Requests a muted video with a fixed reward name and amount of 100; the user id is
        // resolved again on each load, so later gameParams changes apply.
        GMAdSlotRewardVideo gmAdSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setCustomData(customData)
                .setRewardName("金币")
                .setRewardAmount(100)
                .setUserID(getUserId())
                .setOrientation(1)
                .build();
        // The result arrives through loadCallback, which sets adLoaded and may go on to trigger a
        // pending show.
        rewardAd.loadAd(gmAdSlotRewardVideo, loadCallback);
    }

    /**
     * Either plays the loaded ad now or starts a load whose cached callback calls back into this
     * method to play it.
     */
    void showVideoAd(String adUnitId) {
        Logger.info(TAG, "showVideoAd: " + adUnitId);
        if (!initialized) {
            Logger.info(TAG, "loadVideoAd: no init");
            return;
        }
        this.adUnitId = adUnitId;
        // Cleared first so a successful show leaves no stale request; the else branch sets it
        // again.
        pendingShow = false;
        // rewardAd is null before the first load, and adLoaded alone is not enough, because the
        // SDK must also report the ad ready.
        if (adLoaded && rewardAd != null && rewardAd.isReady()) {
            // Both listeners are attached again before every show, on whichever ad object is
            // current.
            rewardAd.setRewardAdListener(rewardListener);
            rewardAd.setRewardPlayAgainListener(playAgainListener);
            rewardAd.showRewardAd(activity);
        } else {
            //广告未就绪：加载完成后再展示
            pendingShow = true;
            // Trace: the first call with nothing loaded sets pendingShow, loads, and
            // onRewardVideoCached then calls showVideoAd, which finds the ad ready and plays it.
            adLoaded = false;
            loadAdOrWaitConfig();
        }

    }

}
