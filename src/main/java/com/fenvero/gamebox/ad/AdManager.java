/*
 * Holds the single shared ad state: the params strings the box sets through JsBridge, the reward
 * callback, and the space id and down time of the current reward request. showRewardAd records
 * those two values before asking PangleRewardAdUtil to show the unit, so the events it triggers
 * can report them.
 */
package com.fenvero.gamebox.ad;

import android.app.Activity;
import android.content.Context;

/**
 * 广告管理
 */
public class AdManager {
    private static AdManager instance;

    public String params = ""; // 交给H5游戏的参数
    public String gameParams = ""; // 游戏参数，含 publicParams.onlyId
    public boolean paused = false;
    public RewardAdCallback rewardCallback;
    // 当前激励视频请求
    String adSpaceId = "";
    String downTime = "";

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context, Activity activity) {
        PangleRewardAdUtil.getInstance().init(activity, context);
    }

    public void showRewardAd(String adUnitId, String adSpaceId, String downTime) {
        this.adSpaceId = adSpaceId;
        this.downTime = downTime;
        PangleRewardAdUtil.getInstance().showVideoAd(adUnitId);
    }
}
