package com.obvara.android.obvara;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvara.android.obvara.widgets.MitoExpandablePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the user information, the main screen checks each account's network token; an
 * account the server no longer vouches for is marked expired and the information is loaded again
 * on the next resume. The engine service's connectivity poll shows the offline bar.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpkeepTest {

    @Test
    public void revokedAccountIsMarkedExpiredAndReloadedAndOfflineIsShown() throws Exception {
        String[] session = AndroidHost.signIn("upkeep@example.com");
        AndroidHost.addAccount(session, "twitter");
        // Holds the token check until the account is gone on the server (revoked in between).
        CountDownLatch checking = new CountDownLatch(1), revoked = new CountDownLatch(1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith("/expire")) {
                    checking.countDown();
                    try {
                        revoked.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });

        AndroidHost.launchApp();
        Activity main = AndroidHost.next(5000);
        assertTrue(AndroidHost.runUntil(() -> checking.getCount() == 0, 15000));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        PostSteps.disconnect(session, "twitter");
        revoked.countDown();
        // The answer marks the account expired and has the drawer's avatars redrawn.
        assertTrue(AndroidHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "redrawDrawerAvatars".equals(i.getAction())), 10000));

        main.findViewById(R.id.feedback_row).performClick();
        AndroidHost.next(2000).finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(main).getCurrentProfile().getProfileAccountsSize() == 0, 10000));

        MitoExpandablePanel offline = (MitoExpandablePanel) main.findViewById(R.id.slide_network_status);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(AndroidHost.runUntil(offline::isExpanded, 15000));
    }
}
