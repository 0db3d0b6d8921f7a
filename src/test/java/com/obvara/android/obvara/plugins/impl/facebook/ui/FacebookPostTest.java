/*
 * Checks that a post's Facebook page sends its privacy choice, check-in place and tagged friends
 * to the server. A second user is registered and given a Facebook login first, so the friend
 * picker has someone to find. The signed-in user then gets a Facebook account, location
 * permissions and a last known network location for the place search. The test shows that friends
 * can't be tagged before a place is set, then picks a place and a friend through their picker
 * activities. It picks a privacy row, posts from the first pager page and reads the stored post
 * back from the server.
 */
package com.obvara.android.obvara.plugins.impl.facebook.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.impl.facebook.ui.friends.FacebookFriendSelectionActivity;
import com.obvara.android.obvara.plugins.impl.facebook.ui.places.FacebookPlaceSelectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy, a check-in place and tagged friends chosen on the Facebook page reach the server with the post. */
@RunWith(RobolectricTestRunner.class)
public class FacebookPostTest {

    @Test
    public void privacyPlaceAndFriendsGoWithThePost() throws Exception {
        // The returned pair is used as the user id at index 0 and the token at index 1, as the URL
        // and token arguments below show.
        String[] friend = AndroidHost.register("bea@example.com");
        // The friend's organization id comes from the first group of the user record, and the
        // Facebook login below is made under it.
        String friendOrg = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + friend[0], friend[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getString("id");
        // The body is form-encoded with the JSON under data, so the JSON is URL-encoded as UTF-8.
        AndroidHost.call("POST", AndroidHost.V3 + "user/" + friend[0] + "/organization/" + friendOrg + "/network/facebook/login", friend[1],
                "data=" + URLEncoder.encode("{\"user\":{\"email\":\"bea.moss@facebook.example\",\"password\":\"secret1\"}}", "UTF-8"));
        String[] session = AndroidHost.signIn("checkin@example.com");
        AndroidHost.addAccount(session, "facebook");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location lisbon = new Location(LocationManager.NETWORK_PROVIDER);
        lisbon.setLatitude(38.7107);
        lisbon.setLongitude(-9.1366);
        lisbon.setTime(System.currentTimeMillis());
        // The place search gets a last known location from the network provider, stamped with the
        // current time.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lisbon);

        ObvaraMainActivity main = (ObvaraMainActivity) PostSteps.openMain(session, 1);
        FacebookPostFragment page = PostSteps.page(main, "Fresh bread today", 2, 1);

        // Friends can be tagged only with a place or a photo.
        page.getView().findViewById(R.id.buttonFriends).performClick();
        // Without a place or photo, the friends button only shows a toast, so no activity starts
        // here.
        assertEquals(main.getString(R.string.facebook_add_friends_restriction), ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.buttonPlace).performClick();
        Activity places = AndroidHost.next(2000);
        assertTrue(places instanceof FacebookPlaceSelectionActivity);
        pick(places, R.id.placesList, "bakery");
        // The pick's result is delivered to the main activity, which started the picker, and the
        // place button is then shown as selected.
        shadowOf(main).receiveResult(places.getIntent(), shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertTrue(page.getView().findViewById(R.id.buttonPlace).isSelected());

        page.getView().findViewById(R.id.buttonFriends).performClick();
        Activity friends = AndroidHost.next(2000);
        assertTrue(friends instanceof FacebookFriendSelectionActivity);
        pick(friends, R.id.searchFriendsList, "bea");
        shadowOf(main).receiveResult(friends.getIntent(), shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        assertTrue(page.getView().findViewById(R.id.buttonFriends).isSelected());

        page.getView().findViewById(R.id.buttonPrivacy).performClick();
        ListView privacy = (ListView) page.getView().findViewById(R.id.availablePrivacyList);
        // Row 3 of the privacy list is the choice the server must record as SELF, as checked
        // below.
        privacy.performItemClick(null, 3, 3);

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        // The post is sent after switching the pager back to its first page.
        AndroidHost.run(300);
        main.onSchedulePostNow();
        AndroidHost.next(3000);
        JSONObject post = PostSteps.onlyPost(session);
        // Only one account is set up, so the first networks entry carries the Facebook part of the
        // post.
        JSONObject sent = post
                .getJSONArray("networks").getJSONObject(0).getJSONObject("post");
        assertEquals("SELF", sent.getString("privacy"));
        assertEquals("110001", sent.getString("place"));
        // One friend was tagged, so the friends array must have one entry.
        assertEquals(1, sent.getJSONArray("friends").length());
    }

    /** Waits for the picker's list, filters it by text, taps the only row left and leaves with back. */
    private static void pick(Activity picker, int list, String filter) {
        ListView rows = (ListView) picker.findViewById(list);
        // Waits for the list to get rows before filtering, so the filter below runs on loaded
        // data.
        assertTrue(AndroidHost.runUntil(() -> rows.getAdapter().getCount() > 0, 10000));
        ((EditText) picker.findViewById(R.id.search_editText)).setText(filter);
        // The filter must leave exactly one row, so position 0 is the wanted entry.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // Back, not a separate button, ends the picker, and the caller then hands its result on
        // with receiveResult.
        picker.onBackPressed();
    }
}
