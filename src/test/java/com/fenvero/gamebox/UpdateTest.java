/*
 * Tests the update check that runs when the activity starts, against a local HttpServer bound to
 * the host, port and path of the update_url setting. serve answers that path with JSON naming a
 * versionCode and the /app.apk URL, and serves a 3000-byte array as the package. versionRequests
 * counts version requests, and @After stops the server. The tests wait on box messages, started
 * activities and toasts to observe the download, install and permission steps.
 */
package com.fenvero.gamebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tooo.shop.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateTest extends BoxTestSupport {
    private static final byte[] APK = new byte[3000];
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private HttpServer server;
    private String apkUrl;
    private final AtomicInteger versionRequests = new AtomicInteger();

    /** The update server, at the address the app's setting names, offering this versionCode. */
    private void serve(int versionCode) throws IOException {
        URL versionUrl = new URL(RuntimeEnvironment.getApplication().getString(R.string.update_url));
        // The package URL reuses the update server's host and port, so one server answers both
        // paths.
        apkUrl = "http://" + versionUrl.getHost() + ":" + versionUrl.getPort() + "/app.apk";
        server = HttpServer.create(new InetSocketAddress(versionUrl.getHost(), versionUrl.getPort()), 0);
        server.createContext(versionUrl.getPath(), exchange -> {
            // Counting requests lets sameVersionIsNotDownloaded wait until the app has actually
            // asked.
            versionRequests.incrementAndGet();
            reply(exchange, ("{\"versionCode\":" + versionCode + ",\"downUrl\":\"" + apkUrl + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/app.apk", exchange -> reply(exchange, APK));
        server.start();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // The declared length equals the body, so the client reads exactly body.length bytes.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            // stop(0) closes at once, freeing the port for the next test's server.
            server.stop(0);
        }
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        serve(2);
        // Granting install permission and registering an installer for the expected content URI
        // lets the install intent resolve. Without the grant, the app opens settings instead, as
        // noInstallPermissionOpensSettings shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The file provider URI of download/app.apk, the file the test reads from the external
        // cache directory.
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.tooo.shop.fileProvider/download/app.apk"), APK_TYPE);
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "InstallStart";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(install, installer);

        AppActivity activity = start(null);
        // The download runs in the background, so the test polls for downfinish.
        idleUntil(() -> !sent("downfinish").isEmpty());
        assertEquals(1, sent("downfinish").size());
        List<JSONObject> progress = sent("downprogress");
        // The last progress report is the string 100.0.
        assertEquals("100.0", progress.get(progress.size() - 1).getString("progress"));
        File apk = new File(activity.getExternalCacheDir(), "download/app.apk");
        // The saved file must match the served bytes exactly.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(install.getData(), started.getData());
        assertEquals(APK_TYPE, started.getType());

        // a later download runs too, once the first one has ended
        idleUntil(() -> activity.downloadApk(apkUrl) != null);
        idleUntil(() -> sent("downfinish").size() == 2);
        assertEquals(2, sent("downfinish").size());
    }

    @Test
    public void sameVersionIsNotDownloaded() throws Exception {
        // Offers versionCode 1, the same as the installed one.
        serve(1);
        AppActivity activity = start(null);
        idleUntil(() -> versionRequests.get() > 0);
        // A short wait after the request lets its reply be handled before the test checks that
        // nothing started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // no install asked
        assertTrue(sent("downprogress").isEmpty());
    }

    @Test
    public void noInstallPermissionOpensSettings() throws Exception {
        serve(2);
        AppActivity activity = start(null);
        ShadowActivity shadowActivity = shadowOf(activity);
        idleUntil(() -> shadowActivity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The settings screen is started for result with request code 500, and no download begins.
        assertEquals(500, settings.requestCode);
        assertTrue(sent("downprogress").isEmpty());
    }

    @Test
    public void packageAddedShowsToast() {
        AppActivity activity = start(null);
        // A PACKAGE_ADDED broadcast for this package makes the activity show the toast 安装完成！.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tooo.shop")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装完成！", ShadowToast.getTextOfLatestToast());
    }
}
