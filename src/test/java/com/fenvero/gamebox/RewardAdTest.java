/*
 * Tests the reward video path from a game's showRewardAd request to the rewardadcallback events
 * the box receives. events lists the event names in order, and logged checks the ad log for a
 * text. setGameParams sends a setparams message whose gameParams is a JSON string. One test resets
 * PangleRewardAdUtil's singleton through reflection to test the uninitialised case.
 */
package com.fenvero.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridge;
import com.fenvero.gamebox.ad.AdManager;
import com.fenvero.gamebox.ad.PangleRewardAdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RewardAdTest extends BoxTestSupport {

    private static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (JSONObject json : sent("rewardadcallback")) {
            events.add(json.getString("event"));
        }
        return events;
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static void setGameParams(String gameParams) {
        // JSONObject.quote escapes the inner JSON so that it travels as a string value; params is
        // left empty.
        JsbBridge.callByScript("setparams", "{\"methed\":\"setparams\",\"params\":\"\",\"gameParams\":" + JSONObject.quote(gameParams) + "}");
    }

    @Test
    public void rewardVideoFromGameReachesBox() throws Exception {
        AppActivity activity = start(null);
        setGameParams("{\"publicParams\":{\"onlyId\":\"u42\"}}");
        // The idle lets any work initAds posted to the main looper run before the first request.
        AppActivity.initAds();
        shadowOf(Looper.getMainLooper()).idle();

        // asked before any ad is cached: loaded, then shown once it caches
        gameBox(activity, "{\"methed\":\"showRewardAd\",\"adId\":\"unit1\",\"adSpaceId\":\"space9\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Two onAdLoaded events come before the show, then the reward sequence ending with
        // onAdClose. Index 4 is the onRewardVerify message.
        assertEquals(List.of("onAdLoaded", "onAdLoaded", "onAdShow", "onVideoComplete", "onRewardVerify", "onAdClose"), events());
        JSONObject verify = sent("rewardadcallback").get(4);
        assertEquals("space9", verify.getString("adSpaceId"));
        // The game message named no downTime, yet 30 is reported. The onlyId u42 from gameParams
        // becomes the ad's user ID.
        assertEquals("30", verify.getString("downTime"));
        assertEquals("pangle", verify.getString("adnName"));
        assertFalse(verify.getString("transId").isEmpty());
        assertTrue(logged("GMRewardAd", "userID u42"));

        setGameParams("{}");
        // Called directly with downTime 15 after gameParams lost its onlyId, so the user ID falls
        // back to 123456.
        AdManager.getInstance().showRewardAd("unit1", "space9", "15");
        shadowOf(Looper.getMainLooper()).idle();
        // Six more events make 12.
        assertEquals(12, events().size()); // the used ad is loaded anew and shown
        assertTrue(logged("GMRewardAd", "userID 123456"));
    }

    @Test
    public void noInitAndLoadFailure() throws Exception {
        AppActivity activity = start(null);
        // Clearing the private static instance puts the util back in its uninitialised state. A
        // request is then only logged as no init and sends no events.
        Field instance = PangleRewardAdUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        gameBox(activity, "{\"methed\":\"showRewardAd\",\"adId\":\"unit1\",\"adSpaceId\":\"space9\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events().isEmpty());
        assertTrue(logged("AD_PangleGmAdUtil", "no init"));

        AppActivity.initAds();
        // With an empty ad unit id the load fails. Nothing was sent earlier, so the box's list
        // holds only onAdLoadFailed.
        gameBox(activity, "{\"methed\":\"showRewardAd\",\"adId\":\"\",\"adSpaceId\":\"space9\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onAdLoadFailed"), events());
    }
}
