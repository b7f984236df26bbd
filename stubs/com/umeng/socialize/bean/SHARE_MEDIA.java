// Stand-in for the UMeng sign-in SDK (a sign-in service is not rebuilt here): the platforms.
package com.umeng.socialize.bean;

/**
 * UMeng's enum has many more platforms than WEIXIN.
 */
public enum SHARE_MEDIA {
    WEIXIN
}
