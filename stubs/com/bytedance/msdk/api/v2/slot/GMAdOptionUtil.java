// Stand-in for the GroMore ad SDK: the per-network slot options (nothing to set for the networks here).
package com.bytedance.msdk.api.v2.slot;

public class GMAdOptionUtil {

    public static class GMAdSlotGDTOption {
        public static class Builder {
            public GMAdSlotGDTOption build() {
                return new GMAdSlotGDTOption();
            }
        }
    }

    public static class GMAdSlotBaiduOption {
        public static class Builder {
            public GMAdSlotBaiduOption build() {
                return new GMAdSlotBaiduOption();
            }
        }
    }

    public static GMAdSlotGDTOption.Builder getGMAdSlotGDTOption() {
        return new GMAdSlotGDTOption.Builder();
    }

    public static GMAdSlotBaiduOption.Builder getGMAdSlotBaiduOption() {
        return new GMAdSlotBaiduOption.Builder();
    }
}
