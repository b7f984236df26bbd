// Stand-in for the GroMore ad SDK: the reward of a watched video.
package com.bytedance.msdk.api.reward;

import java.util.Map;

public class RewardItem {
    private final String rewardName;
    private final float amount;
    private final Map<String, Object> customData;

    public RewardItem(String rewardName, float amount, Map<String, Object> customData) {
        this.rewardName = rewardName;
        this.amount = amount;
        this.customData = customData;
    }

    public String getRewardName() {
        return rewardName;
    }

    public float getAmount() {
        return amount;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
