/*
 * Walks a facebook account's page choice through its settings screen. The page list activity is
 * opened, and the test waits until the list has asked the Facebook SDK's login activity for a
 * result. It then gives the fragment a success result whose token holds page permissions. The
 * first tapped page becomes selected on the server. Opening the list again and tapping the other
 * page raises a dialog that names the active page, and accepting it moves the selection. After
 * each step the server's user document, condensed by selected, is the check.
 */
package com.obvara.android.obvara.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.model.SimpleCheckeableItem;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.settings.facebook.FacebookChangePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a Facebook account's settings the page list asks for the page permissions (the
 * Facebook SDK's own dialog can't run here, so the test hands over its token), then a tapped page
 * is activated; a second page of the network is offered as a swap within the free plan.
 */
@RunWith(RobolectricTestRunner.class)
public class PageChoiceTest {

    @Test
    public void pagePermissionThenActivationThenSwap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("pages@example.com");
        AndroidHost.addAccount(session, "facebook");
        // Loading the server's user document into UserResponseManager is what lets
        // UserProfileManager return the facebook account whose identifier goes into the intent.
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        SocialAccount facebook = UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("facebook").get(0);
        Activity settings = AndroidHost.launch(new Intent(app, AccountSettingsActivity.class).putExtra("kind", "facebook")
                .putExtra("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(facebook)));
        settings.findViewById(R.id.select_page_facebook).performClick();
        // next(2000) must yield the page list started by the click, checked to be
        // FacebookChangePageActivity.
        FragmentActivity pages = (FragmentActivity) AndroidHost.next(2000);
        assertTrue(pages instanceof FacebookChangePageActivity);

        SelectPageFragment fragment = (SelectPageFragment) pages.getSupportFragmentManager().findFragmentById(R.id.pagesFragment);
        // Drains the for-result queue until an entry targets FacebookActivity.
        // getNextStartedActivityForResult pops each entry, so earlier intents are discarded, and
        // the loop fails if none appears within the 5000 limit.
        assertTrue(AndroidHost.runUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(pages).getNextStartedActivityForResult();
            return started != null && FacebookActivity.class.getName().equals(started.intent.getComponent().getClassName());
        }, 5000));
        // The same set serves as the token's permissions and as the result's recently granted set,
        // and the denied set is empty.
        Set<String> granted = new HashSet<>(Arrays.asList("public_profile", "manage_pages", "publish_pages"));
        AccessToken token = new AccessToken("fb-pages-token", "app", "fb-user", granted, null, null, null, null, null);
        // The token is made the SDK's current token before the fragment receives it in onSuccess.
        AccessToken.setCurrentAccessToken(token);
        fragment.onSuccess(new LoginResult(token, granted, new HashSet<>()));
        tapPage(fragment, "Corner Bakery Fans");
        assertTrue(AndroidHost.runUntil(pages::isFinishing, 5000));
        // pages[0] selected and pages[1] not, so the server lists the tapped page first.
        assertEquals("[true, false]", selected(session));

        settings.findViewById(R.id.select_page_facebook).performClick();
        FragmentActivity again = (FragmentActivity) AndroidHost.next(2000);
        tapPage((SelectPageFragment) again.getSupportFragmentManager().findFragmentById(R.id.pagesFragment), "Weekend Cyclists");
        // The dialog's message is max_pages_per_network_reached formatted with the name of the
        // page that is already active.
        AlertDialog swap = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.max_pages_per_network_reached, "Corner Bakery Fans"), shadowOf(swap).getMessage().toString());
        // The positive button accepts the swap. The list must then finish, and the selected flags
        // flip to [false, true].
        swap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.runUntil(again::isFinishing, 5000));
        assertEquals("[false, true]", selected(session));
    }

    /**
     * Waits until the list has more rows than headers, then clicks the first row whose item is a
     * SimpleCheckeableItem with the given name. Rows of any other item type are skipped. The click
     * passes a null view and uses the position as the id. If no row matches, it throws an
     * AssertionError naming the page.
     */
    private static void tapPage(SelectPageFragment fragment, String name) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.availablePages);
        assertTrue(AndroidHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 5000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SimpleCheckeableItem && name.equals(((SimpleCheckeableItem) item).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no page " + name);
    }

    /**
     * Fetches the server's user document and reports the selected flags of the first two pages of
     * the first facebook account in the first group, as for example "[true, false]". With fewer
     * than two pages, org.json throws a JSONException.
     */
    private static String selected(String[] session) throws Exception {
        JSONArray pages = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks").getJSONArray("facebook").getJSONObject(0).getJSONArray("pages");
        return "[" + pages.getJSONObject(0).getBoolean("selected") + ", " + pages.getJSONObject(1).getBoolean("selected") + "]";
    }
}
