/*
 * Drives one signed-in session through two failing returns to the main screen. First a server
 * failure on the user's path makes the resume open an error activity, which AndroidHost.next hands
 * back. Then a process-wide proxy selector sends connections to port 1 on the local host, while a
 * receiver collects the broadcast connection flag. The order matters: the outage is lifted before
 * the proxy is set. The last checks read the login state and the profile, which both failures must
 * leave in place.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Back from the background, the user information can't be had: a server error shows the
 * error screen, which back can't leave, and a lost connection says so; neither ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest {

    /**
     * Prefix of the outage URL; the rest of the query names the API path that fails, here
     * user/<session[0]>.
     */
    private static final String OUTAGE = "https://services.sample-service.example/test/outage?path=";

    @Test
    public void serverErrorShowsTheErrorScreenAndNoConnectionAMessage() throws Exception {
        String[] session = AndroidHost.signIn("down@example.com");
        Activity main = PostSteps.openMain(session, 0);

        // Must come before the resume, since the resume is what has to meet the failure; next then
        // waits up to 10 s for the screen it opens.
        AndroidHost.call("POST", OUTAGE + "user/" + session[0], null, null);
        fromBackground(main);
        Activity error = AndroidHost.next(10000);
        // Lifted straight away, so the later resumes in this test no longer hit the failing path.
        AndroidHost.call("DELETE", OUTAGE + "user/" + session[0], null, null);
        assertTrue(error instanceof ServerErrorActivity);
        error.onBackPressed();
        assertFalse(error.isFinishing());

        List<Boolean> connection = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of true means a broadcast without the extra never counts as offline;
                // only an explicit false does.
                connection.add(intent.getBooleanExtra("MESSAGE", true));
            }
        }, new IntentFilter("mito_internet_connection_status"));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        fromBackground(main);
        fromBackground(main);
        String offline = main.getString(R.string.no_network_connection);
        assertTrue(AndroidHost.runUntil(() -> offline.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(connection.contains(false));
        // A lost connection opens no new screen within a second, unlike the server error above.
        assertNull(AndroidHost.next(1000));
        assertTrue(AuthenticationManagerFactory.getAuthenticationManager(main).isUserLoggedIn());
        assertNotNull(UserProfileManager.getInstance(main).getCurrentProfile());
    }

    /** The user leaves the app and comes back to the main screen. */
    private static void fromBackground(Activity main) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
    }
}
