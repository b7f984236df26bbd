/*
 * Runs one purchase through Billing and reports it to the box as a paycallback message. On success
 * code is the string "200"; otherwise code is the number 0 and msg is 未支付.
 */
package com.fenvero.gamebox.pay;

import android.app.Activity;

import com.fenvero.gamebox.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

import billing.Billing;

/**
 * 支付：结果以 paycallback 回调给游戏盒子
 */
public class PayManager {

    public static void pay(Activity activity) {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("methed", "paycallback");
            if (Billing.purchase(activity)) {
                jsonResult.put("code", "200");
            } else {
                jsonResult.put("msg", "未支付");
                jsonResult.put("code", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsBridge.sendCallback(jsonResult.toString());
    }
}
