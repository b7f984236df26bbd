package com.fenvero.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and reads what reached the box (the script side). */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestSupport {

    /**
     * Starts the activity the way the launcher would. A null link leaves the intent without data.
     */
    static AppActivity start(String launchLink) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tooo.shop");
        if (launchLink != null) {
            intent.setData(Uri.parse(launchLink));
        }
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** The messages with this methed that the app sent to the box, in order. */
    static List<JSONObject> sent(String methed) {
        List<JSONObject> messages = new ArrayList<>();
        // Outgoing messages are read back from JsbBridge log lines. The JSON is everything after
        // the first colon.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsbBridge")) {
            try {
                JSONObject json = new JSONObject(item.msg.substring(item.msg.indexOf(':') + 1));
                if (methed.equals(json.getString("methed"))) {
                    messages.add(json);
                }
            } catch (JSONException e) {
                // A log line that is not JSON with methed fails the test instead of being skipped.
                throw new AssertionError(item.msg, e);
            }
        }
        return messages;
    }

    /** An H5 game's message through the WebView's GameBox interface. */
    static void gameBox(AppActivity activity, String data) throws Exception {
        Object gameBox = shadowOf(activity.webView).getJavascriptInterface("GameBox");
        Method onCallback = gameBox.getClass().getMethod("onCallback", String.class);
        // Reflection is used because the object's type is not visible here. setAccessible allows
        // invoking a method of a non-public class.
        onCallback.setAccessible(true);
        onCallback.invoke(gameBox, data);
    }

    /** Runs the main looper until the condition holds, giving background threads up to 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give 10 s. On timeout it returns silently, so callers must assert
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
