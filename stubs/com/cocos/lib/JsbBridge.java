// Stand-in for the Cocos engine's script bridge: the script side here is the log (tag JsbBridge), and
// callByScript is the entry through which a script's message reaches the registered callback.
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {

    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback callback;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String arg0, String arg1) {
        Log.i("JsbBridge", arg0 + ":" + arg1);
    }

    public static void callByScript(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }
}
