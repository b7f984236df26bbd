/*
 * Tests WeChat login and payment as the box sees them, through logincallback and paycallback
 * messages. UMShareAPI.setAccount supplies the account a WeChat login returns, and Billing.setPaid
 * the purchase result. The @After method resets both so that no test inherits them.
 */
package com.fenvero.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Map;

import billing.Billing;

public class LoginPayTest extends BoxTestSupport {

    @After
    public void noWechatNoPayment() {
        UMShareAPI.setAccount(null);
        Billing.setPaid(false);
    }

    @Test
    public void wechatLoginFillsDefaults() throws Exception {
        start(null);
        // gender is empty and name, icon and location are missing, so defaults fill them: 游客, 男, a
        // fixed icon URL and 中国/北京/北京.
        UMShareAPI.setAccount(Map.of("openid", "o1", "unionid", "u1", "gender", ""));
        AppActivity.loginByType("1");
        JSONObject login = sent("logincallback").get(0);
        assertEquals("200", login.getString("code"));
        assertEquals("o1", login.getString("openid"));
        assertEquals("游客", login.getString("name"));
        assertEquals("男", login.getString("gender"));
        assertEquals("http://assets.example/a.jpeg", login.getString("iconurl"));
        assertEquals("中国", login.getString("country"));
        assertEquals("北京", login.getString("province"));
        assertEquals("北京", login.getString("city"));
    }

    @Test
    public void loginWithoutUnionIdOrWechat() throws Exception {
        start(null);
        // Login type 2 produces no logincallback, and neither does a WeChat account without
        // unionid.
        AppActivity.loginByType("2");
        UMShareAPI.setAccount(Map.of("openid", "o1"));
        AppActivity.loginByType("1");
        assertTrue(sent("logincallback").isEmpty());

        UMShareAPI.setAccount(null);
        // With no account set, login reports code 0 with msg 微信未安装.
        AppActivity.loginByType("1");
        JSONObject login = sent("logincallback").get(0);
        assertEquals(0, login.getInt("code"));
        assertEquals("微信未安装", login.getString("msg"));
    }

    @Test
    public void paymentAnswersBillingResult() throws Exception {
        start(null);
        AppActivity.startPayment();
        // Failure sends the number 0 and success the string "200", so each is read with the
        // matching getter; index 1 is the second payment.
        assertEquals(0, sent("paycallback").get(0).getInt("code"));
        Billing.setPaid(true);
        AppActivity.startPayment();
        assertEquals("200", sent("paycallback").get(1).getString("code"));
    }
}
