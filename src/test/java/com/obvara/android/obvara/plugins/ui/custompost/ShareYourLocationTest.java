/*
 * Drives the composer end to end for a user with a twitter and a googleplus account, with both
 * location permissions granted and a fixed last known network location. The user types a post and
 * opens the location map on each of the two account pages, then switches the map off on the
 * twitter page only. The post is then sent at once. The stored post is read back from the server:
 * the twitter entry must carry no location, and the other entry must carry the faked latitude.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location button of the Twitter and Google+ pages shares the device's location; the map's switch takes it back. */
@RunWith(RobolectricTestRunner.class)
public class ShareYourLocationTest {

    @Test
    public void locationGoesWithThePostUnlessSwitchedOffOnTheMap() throws Exception {
        String[] session = AndroidHost.signIn("where@example.com");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "googleplus");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location madrid = new Location(LocationManager.NETWORK_PROVIDER);
        madrid.setLatitude(40.4155);
        madrid.setLongitude(-3.7074);
        madrid.setTime(System.currentTimeMillis());
        // The shadowed LocationManager returns this fix as the last known NETWORK_PROVIDER
        // location. Its latitude, 40.4155, is the value the final assertion expects for the
        // network that keeps its location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, madrid);

        ObvaraMainActivity main = (ObvaraMainActivity) PostSteps.openMain(session, 2);
        ((EditText) main.findViewById(R.id.postEditText)).setText("Meet us at the square");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Three pages are expected once both accounts are loaded. The loop below touches only
        // indices 1 and 2, and each of those is cast to a CustomPostFragment holding one account.
        assertTrue(AndroidHost.runUntil(() -> pager.getAdapter().getCount() == 3, 5000));
        for (int i = 1; i <= 2; i++) {
            pager.setCurrentItem(i);
            // Each run(300) lets the pager, click and fragment transactions settle before the next
            // lookup.
            AndroidHost.run(300);
            CustomPostFragment page = (CustomPostFragment) pager.getAdapter().instantiateItem(pager, i);
            page.getView().findViewById(R.id.buttonLocation).performClick();
            AndroidHost.run(300);
            // The map is a child fragment of the page, found in the container whose id is spelled
            // sliderContainter.
            ShareYourLocationFragment map = (ShareYourLocationFragment) page.getChildFragmentManager().findFragmentById(R.id.sliderContainter);
            assertTrue(map.isVisible());
            // Only the twitter page unchecks the switch. That must hide the map and deselect the
            // page's location button, while the googleplus page keeps its map open.
            if (page.getSocialAccount().getKind().equals("twitter")) {
                ((CompoundButton) map.getView().findViewById(R.id.share_your_location_switch)).setChecked(false);
                AndroidHost.run(300);
                assertFalse(map.isVisible());
                assertFalse(page.getView().findViewById(R.id.buttonLocation).isSelected());
            }
        }

        // Goes back to page 0 before onSchedulePostNow sends the post.
        pager.setCurrentItem(0);
        AndroidHost.run(300);
        main.onSchedulePostNow();
        AndroidHost.next(3000);
        // onlyPost is expected to find exactly one post for the session.
        JSONObject post = PostSteps.onlyPost(session);
        JSONArray networks = post
                .getJSONArray("networks");
        // Checks exactly two network entries, whatever their order, by branching on networkId
        // rather than on index.
        for (int i = 0; i < 2; i++) {
            JSONObject sent = networks.getJSONObject(i).getJSONObject("post");
            if (networks.getJSONObject(i).getString("networkId").equals("twitter")) {
                assertFalse(sent.has("location"));
            } else {
                // A tolerance of 1e-6 absorbs rounding in the JSON double.
                assertEquals(40.4155, sent.getJSONObject("location").getDouble("lat"), 1e-6);
            }
        }
    }
}
