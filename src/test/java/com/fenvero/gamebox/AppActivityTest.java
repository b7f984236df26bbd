/*
 * Robolectric tests of AppActivity's game window, driven the way the box and an H5 game drive it.
 * Each test starts the activity through BoxTestSupport.start, then sends messages through
 * JsbBridge.callByScript or the WebView's GameBox interface. It advances the main looper and
 * checks views, the shadowed WebView, toasts, the clipboard and the messages logged under
 * JsbBridge.
 */
package com.fenvero.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.cocos.lib.JsbBridge;
import com.tooo.shop.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

public class AppActivityTest extends BoxTestSupport {
    private static final String GAME_URL = "https://h5.example/game/index.html";

    /**
     * The close button inside the loading view: hidden at first, shown later by a timer.
     */
    private static View closeButton() {
        return AppActivity.loadingView.findViewById(R.id.btn_clsoe_gloading);
    }

    @Test
    public void startBuildsHiddenGameViews() {
        // A launch link carrying phone and pwd query parameters, as the launcher passes it.
        AppActivity activity = start("gamebox://start?phone=13800000000&pwd=pw1");
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Both the WebView and the loading view sit directly on the decor view and stay hidden
        // until a game loads.
        assertSame(decorView, activity.webView.getParent());
        assertSame(decorView, AppActivity.loadingView.getParent());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.GONE, AppActivity.loadingView.getVisibility());
    }

    @Test
    public void loadGameShowsLoadingThenCloseButtonAndHandsParams() throws Exception {
        AppActivity activity = start(null);
        // setparams is sent first so that token=t1 is already stored when the game page finishes.
        JsbBridge.callByScript("setparams", "{\"methed\":\"setparams\",\"params\":\"token=t1\",\"gameParams\":\"{}\"}");
        AppActivity.postLoadGame(GAME_URL);
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals(GAME_URL, webView.getLastLoadedUrl());
        // The game WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, AppActivity.loadingView.getVisibility());
        assertEquals(View.GONE, closeButton().getVisibility());

        // Ten seconds of main-looper time let the pending timer fire; right after loading, the
        // button was still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, closeButton().getVisibility());

        // Finishing the page makes the app inject the stored params as a javascript: URL.
        // idleUntil polls because this may arrive from another thread or a posted task.
        webView.getWebViewClient().onPageFinished(activity.webView, GAME_URL);
        idleUntil(() -> webView.getLastLoadedUrl().startsWith("javascript:"));
        // Only params is passed, inside single quotes; gameParams is not.
        assertEquals("javascript:NleeUtil.setParams('token=t1')", webView.getLastLoadedUrl());
    }

    @Test
    public void closeButtonClosesGame() throws Exception {
        AppActivity activity = start(null);
        AppActivity.postLoadGame(GAME_URL);
        // The button is clicked only after the timer has made it visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        closeButton().performClick();
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.GONE, AppActivity.loadingView.getVisibility());
        // Closing also clears the WebView cache and tells the box exactly once, with
        // close_h5_game.
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertEquals(1, sent("close_h5_game").size());
    }

    @Test
    public void gameMessages() throws Exception {
        AppActivity activity = start(null);
        AppActivity.postLoadGame(GAME_URL);
        // A showToast message shows its content unchanged.
        gameBox(activity, "{\"methed\":\"showToast\",\"content\":\"领取成功\"}");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        // hide_game_loading hides the loading view and cancels the timer, so ten seconds later the
        // close button is still hidden.
        gameBox(activity, "{\"methed\":\"hide_game_loading\"}");
        assertEquals(View.GONE, AppActivity.loadingView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, closeButton().getVisibility()); // timer cancelled

        // logout is forwarded to the box once and also hides the game view.
        gameBox(activity, "{\"methed\":\"logout\"}");
        assertEquals(1, sent("logout").size());
        assertEquals(View.GONE, activity.webView.getVisibility());
    }

    @Test
    public void clipboardAndToast() {
        AppActivity activity = start(null);
        AppActivity.copyToClipboard("邀请码 8848");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An empty string shows no toast, so the count stays zero.
        AppActivity.showToast("");
        assertEquals(0, ShadowToast.shownToastCount());
        AppActivity.showToast("已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boxAsksForAppInfo() throws Exception {
        AppActivity activity = start("gamebox://start?phone=13800000000&pwd=pw1");
        // A completed Wi-Fi connection is faked; the reported mac is expected to equal its BSSID,
        // 02:00:00:aa:bb:cc.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiInfo).setBSSID("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        // getappparam goes through JsBridge to sendAppInfo, which answers with one setappparam
        // message.
        JsbBridge.callByScript("getappparam", "{\"methed\":\"getappparam\"}");
        JSONObject info = sent("setappparam").get(0);
        // phone and pwd come from the launch link and deviceToken must be non-empty; smDeviceId
        // only has to be present.
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("游戏盒子", info.getString("appName"));
        assertEquals("02:00:00:aa:bb:cc", info.getString("mac"));
        assertFalse(info.getString("deviceToken").isEmpty());
        assertEquals("13800000000", info.getString("phone"));
        assertEquals("pw1", info.getString("pwd"));
        assertTrue(info.has("smDeviceId"));
    }
}
