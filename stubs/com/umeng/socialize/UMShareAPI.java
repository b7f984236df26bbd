// Stand-in for the UMeng sign-in SDK: there is no WeChat here, so a sign-in fails unless a test's own
// call has set the account that WeChat would return.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static Map<String, String> account;

    /** For tests only: the account the platform answers with, or null for none installed. */
    public static void setAccount(Map<String, String> wechatAccount) {
        account = wechatAccount;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /** Signs in with the platform and answers with the account's profile. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (account == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("微信未安装"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(account));
        }
    }
}
