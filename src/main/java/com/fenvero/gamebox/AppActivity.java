/*
 * Hosts a Cocos game activity that lays an H5 game WebView and a loading overlay over its window,
 * and bridges native services and page script through JsBridge. onCreate stores the activity in
 * instance, initializes SDKWrapper and JsBridge, builds the hidden WebView and overlay once in
 * initGameViews, and reads phone and pwd from the launch URI. The static entry points
 * (postLoadGame, loginByType, startPayment, initAds, showToast, copyToClipboard) all reach the
 * activity through instance, so they depend on onCreate having run. Page script calls back through
 * the "GameBox" interface, whose onCallback dispatches on the "methed" key. APK downloads run on a
 * worker thread, and downloadHandler relays their progress on the main thread, ending in
 * installApk.
 */
package com.fenvero.gamebox;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cocos.lib.CocosActivity;
import com.cocos.service.SDKWrapper;
import com.fenvero.gamebox.ad.AdInitializer;
import com.fenvero.gamebox.ad.DeviceIdentity;
import com.fenvero.gamebox.ad.AdManager;
import com.fenvero.gamebox.ad.UpdateManager;
import com.fenvero.gamebox.pay.PayManager;
import com.tooo.shop.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity {
    /**
     * Set in onCreate right after super. Every static method here dereferences it without a null
     * check, so a call made before onCreate throws NullPointerException.
     */
    public static AppActivity instance = null;
    private static String TAG = "AppActivity";
    /**
     * Null until initGameViews creates it. It is then attached to the decor view once and reused
     * for every game load.
     */
    public WebView webView = null;
    /**
     * Inflated once in initGameViews. loadGameWebView shows it, and it is hidden by the page's
     * hide_game_loading message, by hideGameView or by its close button.
     */
    static View loadingView;
    private static ViewGroup decorView;
    /**
     * Counts loadingTimeoutSeconds * 1000 = 10000 ms in 1000 ms ticks. It is started by
     * loadGameWebView and cancelled by hide_game_loading, and its onFinish reveals the overlay's
     * close button.
     */
    private static CountDownTimer loadingTimer;// 加载超时计时器
    private static int loadingTimeoutSeconds = 10; // H5游戏加载等待时间
    /**
     * Filled from the launch URI's query parameters in onCreate and forwarded by sendAppInfo. Both
     * stay "" when the activity is started without a data URI.
     */
    static String phone = "";
    static String pwd = "";
    /**
     * Stops a second download while one is running. downloadApk sets it before starting its
     * thread, and the thread's finally block clears it.
     */
    private static Boolean downloading = false;
    /**
     * Target file of the latest downloadApk call and the file installApk opens. Each new download
     * overwrites it.
     */
    File downloadedFile; //下载的apk
    private WifiInfo wifiInfo = null;
    private WifiManager wifiManager = null;
    /**
     * Permission results, including those from requestPermissions with request code 0, are not
     * acted on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * 加载web游戏
     *
     * @param url 链接
     */
    public static void postLoadGame(String url) {
        // Returns silently if initGameViews has not built the WebView yet. instance itself must
        // still be non-null.
        if (instance.webView == null) {
            return;
        }

        // View work is posted to the UI thread so this entry point can be called from any thread.
        instance.runOnUiThread(() ->

        loadGameWebView(url));
    }

    //复制
    public static void copyToClipboard(String text) {
        // The clipboard write is posted to the UI thread, and the clip is labelled "text".
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) instance.getSystemService(CLIPBOARD_SERVICE);
                //创建一个新的文本clip对象
                ClipData clip = ClipData.newPlainText("text", text);
                //把clip对象放在剪贴板中
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * 支付
     */
    public static void startPayment() {
        PayManager.pay(instance);
    }

    /**
     * Receives the asynchronous result of getPlatformInfo started by loginByType. A success with
     * ids sends a "logincallback" JSON with code "200", and an error sends one with code 0 and the
     * error message.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d(TAG, "onStart: ");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d(TAG, "onComplete: ");
            // A null or empty result is only logged, and the script receives no callback, just as
            // on cancel.
            if (data == null || data.size() == 0) {
                Log.d(TAG, "onComplete: 微信授权失败，请稍后再试");
            } else {
                // Both openid and unionid must be non-empty. If either is missing, the result is
                // only logged.
                if (!TextUtils.isEmpty(data.get("openid")) && !TextUtils.isEmpty(data.get("unionid"))) {
                    // Blank profile fields get fixed defaults, so the script always receives name,
                    // iconurl, gender, country, province and city keys.
                    if (TextUtils.isEmpty(data.get("name"))) {
                        data.put("name", "游客");
                    }
                    if (TextUtils.isEmpty(data.get("iconurl"))) {
                        data.put("iconurl", "http://assets.example/a.jpeg");
                    }
                    if (TextUtils.isEmpty(data.get("gender"))) {
                        data.put("gender", "男");
                    }
                    if (TextUtils.isEmpty(data.get("country"))) {
                        data.put("country", "中国");
                    }
                    if (TextUtils.isEmpty(data.get("province"))) {
                        data.put("province", "北京");
                    }
                    if (TextUtils.isEmpty(data.get("city"))) {
                        data.put("city", "北京");
                    }
                    // The script side reads the "methed" key as spelled here. On success code is
                    // the string "200", while onError puts the integer 0.
                    data.put("methed", "logincallback");
                    data.put("code", "200");
                    // Builds the JSON from the map's string entries, including the defaults and
                    // routing keys added above.
                    JSONObject jsonResult = new JSONObject(data);
                    Toast.makeText(AppActivity.instance, "成功了", Toast.LENGTH_LONG).show();
                    JsBridge.sendCallback(jsonResult.toString());
                } else {
                    Log.d(TAG, "onComplete: 微信账户异常，请稍后重试");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            Log.d(TAG, "onError: " + throwable.getMessage());
            JSONObject jsonResult = new JSONObject();
            try {
                jsonResult.put("methed", "logincallback");
                // getMessage may return null, and org.json's put removes the key for a null value,
                // so "msg" can be absent from the callback.
                jsonResult.put("msg", throwable.getMessage());
                jsonResult.put("code", 0);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            JsBridge.sendCallback(jsonResult.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.d(TAG, "onCancel: ");
        }
    };

    /**
     * 登录微信
     */
    public static void loginByType(String type) {
        // type is a string code, and only "1" selects the WEIXIN platform; other values are just
        // logged. A null type throws NullPointerException at the string switch.
        Log.d(TAG, "login: " + type);
        //登陆类型，1、微信
        switch (type) {
            case "1":
                // Starts the platform authorization; its outcome arrives later in authListener.
                UMShareAPI.get(instance).getPlatformInfo(instance, SHARE_MEDIA.WEIXIN, instance.authListener);
                break;
            default:
                Log.d(TAG, "login: 未知的登陆方式" + type);
        }
    }

    /**
     * Collects version data, the connected access point's BSSID, the device token, the launch
     * phone and pwd, and DeviceIdentity.deviceId, then sends them to script as a "setappparam"
     * event.
     */
    public void sendAppInfo() {
        String macAddress = "";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The BSSID is read only once the supplicant state is COMPLETED, meaning the device is
        // associated; otherwise mac is sent as "".
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            macAddress = wifiInfo.getBSSID();
        }
        Log.d(TAG, "onCreate:" + wifiInfo.getSupplicantState().toString() + " ===========" + macAddress);
        //获取deviceToken
        DeviceTokenManager.getInstance().init(instance);

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("methed", "setappparam");
            jsonData.put("versionName", AppInfo.versionName(instance));
            jsonData.put("versionCode", AppInfo.versionCode(instance));
            jsonData.put("appName", AppInfo.appName(instance));
            jsonData.put("mac", macAddress);
            jsonData.put("deviceToken", DeviceTokenManager.getInstance().getToken());
            // When phone or pwd is null because the launch URI lacked that parameter,
            // JSONObject.put drops the key instead of storing a null.
            jsonData.put("phone", phone);
            jsonData.put("pwd", pwd);
            jsonData.put("smDeviceId", DeviceIdentity.deviceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 日志中只输出参数名，不输出密码等参数值
        Log.i(TAG, "GetAppInfo: " + jsonData.names());
        JsBridge.sendEvent(jsonData.toString());
    }

    boolean initialized = true;

    /**
     * Only on API 23+, and only if any of the three permissions is missing, asks for all three in
     * one request with request code 0.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean phoneStateDenied = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
            boolean locationDenied = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            boolean storageDenied = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            if (phoneStateDenied || locationDenied || storageDenied) {
                String[] permission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(permission, 0);
            }
        }
    }

    /**
     * 初始化广告模块
     */
    public static void initAds() {

        // Runs on the caller's thread, before the UI-thread work below is posted.
        instance.initSensorHandler();

        // AdManager initialization and DeviceIdentity registration are posted to the UI thread.
        // DeviceIdentity.deviceId is later read by sendAppInfo.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //初始化广告
                AdManager.getInstance().init(instance.getApplicationContext(), instance);
                DeviceIdentity.register(instance);
            }
        });
    }

    /**
     * 初始化游戏窗口
     */
    private static void initGameViews() {
        // Rebuilt on every initGameViews call, even when the views already exist. Its construction
        // happens during onCreate on the main thread.
        loadingTimer = new CountDownTimer(loadingTimeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "CountDownTimer onTick: ");
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "CountDownTimer onFinish: ");
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After the timeout, the close button is shown so a stalled load can be
                        // dismissed by the user.
                        if (loadingView != null) {
                            ImageButton closeBtn = loadingView.findViewById(R.id.btn_clsoe_gloading);
                            closeBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };

        // The WebView and the overlay are added straight to the window's decor view so they cover
        // the Cocos content. The overlay is added last, so it draws above the WebView.
        decorView = (ViewGroup) instance.getWindow().getDecorView();

        // The views are built only once. Later calls only replace loadingTimer.
        if (instance.webView == null) {
            instance.webView = new WebView(instance);
            instance.webView.setBackgroundColor(Color.TRANSPARENT);
            // Calls WebSettings.setAllowUniversalAccessFromFileURLs(true) by reflection. Any
            // reflection failure is only printed, and setup continues.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    //通过反射允许文件URL跨域访问
                    Class<?> clazz = instance.webView.getSettings().getClass();
                    Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                    if (method != null) {
                        method.invoke(instance.webView.getSettings(), true);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            instance.webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    //获取加载进度
                    Log.i(TAG, "onProgressChanged: " + newProgress);
                }
            });

            WebSettings webSettings = instance.webView.getSettings();
            // JavaScript must be on for the GameBox interface and for the "javascript:" calls
            // injected in onPageFinished.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            //MIXED_CONTENT_NEVER_ALLOW：安全来源的页面不加载不安全来源（如HTTP）的内容
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            instance.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // HTTP errors are only logged; loading is not interrupted.
                    Log.i(TAG, "onReceivedHttpError: " + errorResponse.getStatusCode() + request.getUrl());
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d(TAG, "onPageFinished" + url);
                    // On every finished page, a new Timer thread waits 500 ms and then posts the
                    // NleeUtil.setParams call to the UI thread. The current AdManager params are
                    // spliced into a single-quoted script string.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // loadUrl with a "javascript:" URL runs the script in the
                                    // current page. WebView calls must be made on the UI thread,
                                    // which is why the timer posts this through runOnUiThread.
                                    instance.webView.loadUrl("javascript:NleeUtil.setParams('" + AdManager.getInstance().params + "')");
                                }
                            });
                        }
                    }, 500);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    //请求失败
                    Log.i(TAG, "onReceivedError: " + error.toString() + request.getUrl());
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                    // 证书错误时交由默认处理（取消加载）
                    super.onReceivedSslError(webView, handler, sslError);
                    Log.d(TAG, "onReceivedSslError");
                }
            });

            // Registered under the name "GameBox", so page script calls
            // GameBox.onCallback(jsonString). WebView runs interface methods on its own background
            // thread, which is why view changes below go through runOnUiThread.
            instance.webView.addJavascriptInterface(new Object() {

                @JavascriptInterface
                public void onCallback(String data) {
                    Log.d(TAG, "onCallback: 收到webview回调！！！" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getString throws if "methed" is absent. The catch below then ignores the
                        // whole message, and unknown method names match no case and are ignored
                        // too.
                        String method = jsonObject.getString("methed");
                        switch (method) {
                            case "showToast":
                                showToast(jsonObject.getString("content"));
                                break;
                            case "btn_back": //退出应用
                                // Ends the process at once without passing through the activity's
                                // lifecycle callbacks.
                                System.exit(0);
                                break;
                            case "hide_game_loading": //隐藏加载界面
                                instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancelling keeps the close button hidden, since onFinish
                                        // never fires.
                                        loadingTimer.cancel();
                                        loadingView.setVisibility(View.GONE);
                                    }
                                });
                                break;
                            case "logout": //退出游戏
                                JSONObject jsonObj = new JSONObject();
                                try {
                                    jsonObj.put("methed", "logout");
                                    JsBridge.sendEvent(jsonObject.toString());
                                    // hideGameView touches views, so it is posted to the UI
                                    // thread.
                                    instance.runOnUiThread(() -> hideGameView());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "showRewardAd":
                                // adId and adSpaceId are required, and a missing one throws, so no
                                // ad is shown. downTime defaults to the string "30" when the page
                                // omits it.
                                String adUnitId = jsonObject.getString("adId");
                                String adSpaceId = jsonObject.getString("adSpaceId");
                                String downTime = "30";
                                if (jsonObject.has("downTime")) {
                                    downTime = jsonObject.getString("downTime");
                                }
                                Log.d(TAG, "gamebox onCallback id >> adUnitId:" + adUnitId + "/" + adSpaceId);
                                AdManager.getInstance().showRewardAd(adUnitId, adSpaceId, downTime);

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Pauses the WebView, ignoring any exception, and hides the overlay and the
                // WebView. Unlike the close button, it neither clears the cache nor sends
                // close_h5_game.
                private static void hideGameView() {
                    try {
                        instance.webView.onPause();
                    } catch (Exception e) {

                    }
                    loadingView.setVisibility(View.GONE);
                    instance.webView.setVisibility(View.GONE);
                }
            }, "GameBox");
            // Fills the window, but stays GONE until loadGameWebView shows it.
            decorView.addView(instance.webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            instance.webView.setVisibility(View.GONE);

            LayoutInflater inflater = LayoutInflater.from(instance);
            // Inflated without a parent, so the layout root's own layout params are dropped.
            // addView below then uses the decor view's default params.
            loadingView = inflater.inflate(R.layout.game_laoding, null);

            ImageView imgCircle = loadingView.findViewById(R.id.img_cicle);
            Animation animation = AnimationUtils.loadAnimation(instance, R.anim.game_loading);
            imgCircle.startAnimation(animation); // 开始动画

            LinearLayout bgGameLoading = loadingView.findViewById(R.id.bg_game_loging);
            // A clickable background consumes taps on the overlay, so they do not reach the
            // WebView or game view beneath it.
            bgGameLoading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onClick: game bg");
                }
            });

            ImageButton closeBtn = loadingView.findViewById(R.id.btn_clsoe_gloading);
            // Pauses the WebView, clears its cache, hides both views and tells script
            // "close_h5_game" through the callback channel.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        instance.webView.onPause();
                    } catch (Exception e) {

                    }
                    // Passing true also deletes disk-cached files, so the next game load fetches
                    // its resources again.
                    instance.webView.clearCache(true);
                    loadingView.setVisibility(View.GONE);
                    instance.webView.setVisibility(View.GONE);
                    // 关闭游戏
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("methed", "close_h5_game");
                        JsBridge.sendCallback(jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            decorView.addView(loadingView);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示提示
     */
    public static void showToast(String msg) {
        // A null or empty message is ignored; otherwise the toast is posted to the UI thread.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 下载安装包
     */
    public File downloadApk(final String url) {
        // On API 26+, if this app may not install packages, opens the settings page and returns
        // null without downloading. Request code 500 in onActivityResult then calls installApk,
        // which acts only if downloadedFile already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先判断是否有安装未知来源应用的权限,没有打开未知来源应用安装权限
            boolean canInstall = instance.getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "downFile: " + canInstall);
            if (!canInstall) {
                openUnknownSourcesSettings();
                return null;
            }
        }
        // A call made while a download is running returns null and starts nothing.
        if (downloading) {
            return null;
        }
        downloading = true;
        // Set before the thread starts, so the returned File is only the target path; its contents
        // arrive later.
        downloadedFile = getDownloadFile(url);
        // 开启线程去下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL apkUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
                    conn.setRequestMethod("GET");
                    // Connect timeout is 5000 ms. On any status other than 200, nothing is written
                    // and no message is sent, and finally clears downloading.
                    conn.setConnectTimeout(5 * 1000);// 设置超时的时间

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();//获取输入流
                        FileOutputStream fos = null;//输出流
                        if (is != null) {
                            // The total length is used only for the progress percentage;
                            // getContentLength returns -1 when the server sends no length.
                            int length = conn.getContentLength();//获取文件大小
                            fos = new FileOutputStream(downloadedFile);// 实例化文件输出流
                            byte[] buffer = new byte[1024 ];// 设置缓冲区为1k
                            int len;//临时变量
                            int number = 0;//已经下载文件的大小
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);//将文件写入本地
                                number += len;//累加
                                // Multiplying by 1.0 forces double arithmetic before the division.
                                // For example, 512000 of 1024000 bytes gives 50.0, sent as "50.0",
                                // whereas int division would give 0; with a length of -1 the value
                                // comes out negative.
                                String progress = 1.0 * number / length * 100 + "";//计算下载的百分比
                                // One what=100 message is sent per chunk of up to 1024 bytes read.
                                Message msg = downloadHandler.obtainMessage();
                                msg.what = 100;
                                msg.obj = progress;
                                downloadHandler.sendMessage(msg);
                            }
                            fos.close();//关闭文件输出流
                            fos.flush();
                        }
                        is.close();//关闭输入流

                        // what=200 is sent only after a complete read. An IOException skips it, so
                        // installApk is not reached and a partial file may remain.
                        Message msg = downloadHandler.obtainMessage();
                        msg.what = 200;
                        downloadHandler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Clears the flag after success, failure or a non-200 status, so the next
                    // downloadApk call can start.
                    downloading = false;
                }
            }
        }).start();

        // Returns at once while the worker thread is still downloading.
        return downloadedFile;
    }

    /**
     * 下载文件保存位置：外部缓存目录下的download文件夹
     */
    private File getDownloadFile(String url) {
        // mkdir creates only this single folder under the external cache directory.
        File dir = new File(getExternalCacheDir(), "download");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir, getFileName(url));
    }

    // 取链接最后一个"/"起的部分作为文件名
    private String getFileName(String url) {
        // Keeps the leading slash, e.g. "a/b/game.apk" yields "/game.apk", which new File(dir,
        // ...) joins as dir/game.apk. A url with no "/" gives index -1 and substring throws
        // StringIndexOutOfBoundsException.
        return url.substring(url.lastIndexOf("/"), url.length());
    }


    /**
     * A Handler built without a Looper binds to the thread that creates it. This field is set
     * while the activity is constructed, so handleMessage runs on the main thread.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = new JSONObject();
            // 100 becomes a "downprogress" event and 200 becomes "downfinish" followed by
            // installApk. Any other what, such as 600 from installReceiver, matches no case and
            // sends nothing.
            switch (msg.what) {
                case 100:
                    String progress = (String) msg.obj;

                    try {
                        jsonObject.put("methed", "downprogress");
                        jsonObject.put("progress", progress);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JsBridge.sendEvent(jsonObject.toString());
                    break;
                case 200:
                    try {
                        jsonObject.put("methed", "downfinish");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JsBridge.sendEvent(jsonObject.toString());
                    Log.d(TAG, "handleMessage: installapk");
                    installApk();
                    break;
            }

        }
    };

    /**
     * 安装应用
     */
    private void installApk() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Does nothing unless the download target exists on disk.
        if (downloadedFile != null && downloadedFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                /*通过intent设置启动模式为设置FLAG_GRANT_READ_URI_PERMISSION权限，并给Intent添加将要安装应用的数据Uri和Type*/
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0以上要添加这个
                intent.setDataAndType(FileProvider.getUriForFile(instance, instance.getPackageName() + ".fileProvider", downloadedFile),
                        "application/vnd.android.package-archive");
                //如果手机版本8.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //先判断是否有安装未知来源应用的权限,没有打开未知来源应用安装权限
                    boolean canInstall = instance.getPackageManager().canRequestPackageInstalls();
                    // On API 26+, if install permission was revoked, opens settings again. Request
                    // code 500 will call this method once more when the user returns with
                    // RESULT_OK.
                    if (!canInstall) {
                        openUnknownSourcesSettings();
                        return;
                    }
                }
            } else {
                // Below API 24, a plain file URI is used together with FLAG_ACTIVITY_NEW_TASK.
                intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Starts the installer only if some activity resolves the intent, which avoids
            // ActivityNotFoundException.
            if (instance.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                instance.startActivity(intent);
            }

        }
    }

    /**
     * Registered in onStart for ACTION_PACKAGE_ADDED with the "package" scheme, so it fires for
     * any package added, not only the downloaded one, and it is unregistered in onDestroy.
     */
    BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "安装完成！", Toast.LENGTH_SHORT).show();

            Message msg = downloadHandler.obtainMessage();
            msg.what = 600;
            downloadHandler.sendMessage(msg);

        }
    };

    /**
     * 加载web游戏
     *
     * @param url 链接
     */
    private static void loadGameWebView(String url) {
        // Must run on the UI thread, which postLoadGame ensures. It hides the close button, shows
        // the overlay, starts the timeout, and shows and loads the WebView.
        Log.d(TAG, "LoadGameWebView: " + url);

        if (loadingView != null) {
            ImageButton closeBtn = loadingView.findViewById(R.id.btn_clsoe_gloading);
            closeBtn.setVisibility(View.GONE);
        }
        // Requires initGameViews to have built the overlay; the null check above only guards the
        // close button.
        loadingView.setVisibility(View.VISIBLE);
        // start() restarts the full countdown even if a previous load's timer is still running.
        loadingTimer.start();
        instance.webView.setVisibility(View.VISIBLE);
        instance.webView.loadUrl(url);
    }

    private void openUnknownSourcesSettings() {
        // Opens this app's "install unknown apps" settings page, and the result comes back in
        // onActivityResult with request code 500.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to SDKWrapper before this activity's own request codes are
        // checked.
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 500 follows openUnknownSourcesSettings, and RESULT_OK retries installApk on API 26+.
            // 700 is handled only below API 26, passing the "downUrl" extra to
            // UpdateManager.install.
            case 500:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        installApk();
                    }

                } else {
                    Toast.makeText(this, "授权失败，无法安装应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case 700:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        String downUrl = data.getStringExtra("downUrl");
                        UpdateManager.getInstance().install(downUrl);
                    }

                } else {
                    Toast.makeText(this, "授权失败，无法安装应用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else in onCreate, because initGameViews and the static entry points
        // read it.
        instance = this;
        SDKWrapper.shared().init(this);
        //初始化webbridge
        JsBridge.init();

        // Turns on window hardware acceleration before the WebView is created in initGameViews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initGameViews();

        AdInitializer.init(this);

        // A URI without phone or pwd makes getQueryParameter return null, so that field becomes
        // null rather than "".
        Uri dataURI = getIntent().getData();
        if (dataURI != null) {
            // 获取启动链接传入的数据
            phone = dataURI.getQueryParameter("phone");
            pwd = dataURI.getQueryParameter("pwd");
        }

        //检查更新
        UpdateManager.getInstance().check(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the task-root check, so it is released on every
        // destroy. SDKWrapper.onDestroy runs only for the task's root activity.
        unregisterReceiver(installReceiver);

        if (!this.isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: 返回前台");
        super.onResume();
        SDKWrapper.shared().onResume();
        // Clears the ad manager's paused flag each time the activity returns to the foreground.
        AdManager.getInstance().paused = false;

        // Only a visible WebView is resumed, so one hidden by hideGameView or the close button
        // stays paused.
        if (AppActivity.instance.webView != null && AppActivity.instance.webView.getVisibility() == View.VISIBLE) {
            Log.i(TAG, "onResume: webView onResume");
            AppActivity.instance.webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: 进入后台");
        super.onPause();
        SDKWrapper.shared().onPause();
        // Mirrors onResume: only a visible WebView is paused when the activity leaves the
        // foreground.
        if (AppActivity.instance.webView != null && AppActivity.instance.webView.getVisibility() == View.VISIBLE) {
            Log.i(TAG, "onPause: webView onPause");
            AppActivity.instance.webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop to SDKWrapper after the framework's own handling.
        SDKWrapper.shared().onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // SDKWrapper sees the new configuration before the framework handles it.
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // SDKWrapper is notified before super.onStart, and the install receiver is registered
        // afterwards on every start.
        SDKWrapper.shared().onStart();
        super.onStart();
        //注册安装结果广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // The "package" data scheme is required, because package broadcasts carry a package: URI
        // and a filter without it would not match.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

}
