package com.fenvero.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

/**
 * Host glue for the README's start command, not a test: starts AppActivity under Robolectric from the
 * manifest's launcher intent, with the launch link of -Dlink if given, and runs its main looper a while.
 */
public class AppStart extends BoxTestSupport {

    @Test
    public void run() throws InterruptedException {
        String link = System.getProperty("link", "");
        start(link.isEmpty() ? null : link);
        // 30 rounds of 100 ms (about 3 s) of idling the main looper, so startup work posted there
        // can run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
