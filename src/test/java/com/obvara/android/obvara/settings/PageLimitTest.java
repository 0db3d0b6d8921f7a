/*
 * Checks the plan limit on page activation. A user links facebook by token and also adds twitter
 * and linkedin accounts, then opens the facebook page list directly. Tapping a page shows the
 * channel limit dialog instead of activating the page. The dialog's neutral button starts the
 * subscription purchase screen, and the first page in the server's list must still be unselected.
 */
package com.obvara.android.obvara.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.settings.facebook.FacebookChangePageActivity;
import com.obvara.android.obvara.ui.pro.BuySubscriptionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plan limit: with the free plan's channels all in use, a page isn't activated and its owner is offered the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class PageLimitTest {

    @Test
    public void fullPlanOffersTheUpgradeInsteadOfThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("pagelimit@example.com");
        // Facebook is linked through loginWithToken with a form-encoded body of a token and a
        // permissions parameter, rather than through addAccount as the other two kinds are.
        AndroidHost.call("POST", AndroidHost.V3 + "user/" + session[0] + "/network/facebook/loginWithToken", session[1],
                "networkAccessToken=fb-1&permissions=%5B%22manage_pages%22%2C%22publish_pages%22%5D");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "linkedin");
        // The user document is loaded into the app so that the facebook account's identifier can
        // be built for the intent.
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        FragmentActivity pages = (FragmentActivity) AndroidHost.launch(new Intent(app, FacebookChangePageActivity.class).putExtra("account_identifier",
                SocialAccountIdentifier.buildFromSocialAccount(UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("facebook").get(0))));
        ListView list = (ListView) pages.findViewById(R.id.availablePages);
        // Polls until the adapter reports exactly three rows, so the click below has a row to hit.
        assertTrue(AndroidHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));

        // Clicks position 1, using the position as the id.
        list.performItemClick(null, 1, 1);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must be exactly plan_channel_limit_reached.
        assertEquals(app.getString(R.string.plan_channel_limit_reached), shadowOf(limit).getMessage().toString());
        limit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button must lead, within 1000, to BuySubscriptionActivity.
        assertTrue(AndroidHost.next(1000) instanceof BuySubscriptionActivity);
        JSONObject page = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]).getJSONArray("groups")
                .getJSONObject(0).getJSONObject("networks").getJSONArray("facebook").getJSONObject(0).getJSONArray("pages").getJSONObject(0);
        // The page stays inactive on the server after the refusal.
        assertEquals(false, page.getBoolean("selected"));
    }
}
