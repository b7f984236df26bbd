/*
 * Reward video events. Only onRewardVerify carries data: network name, ecpm, transaction id and
 * error details, all as strings.
 */
package com.fenvero.gamebox.ad;

/**
 * 激励视频广告事件
 */
public interface RewardAdCallback {
    void onAdLoaded();

    void onAdLoadFailed();

    void onAdClick();

    void onRewardVerify(String adnName, String ecpm, String transId, String errorCode, String errorMsg);

    void onAdClose();

    void onAdShow();

    void onAdError();

    void onAdSkip();

    void onVideoComplete();
}
