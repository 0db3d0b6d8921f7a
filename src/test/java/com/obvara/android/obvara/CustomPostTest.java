/*
 * Signs in a user with two network accounts, opens the customise page for one of them, switches
 * that account off and posts at once, then checks that the post stored on the server names only
 * the other network.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.ObvaraPostActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One page per account to customise the post; a network switched off there gets no post. */
@RunWith(RobolectricTestRunner.class)
public class CustomPostTest {

    @Test
    public void eachAccountHasItsPageAndASwitchedOffNetworkIsLeftOutOfThePost() throws Exception {
        String[] session = AndroidHost.signIn("custom@example.com");
        AndroidHost.addAccount(session, "facebook");
        AndroidHost.addAccount(session, "linkedin");
        ObvaraMainActivity main = (ObvaraMainActivity) PostSteps.openMain(session, 2);

        CustomPostFragment page = PostSteps.page(main, "Open day on Saturday", 3, 2);
        SocialAccount account = page.getSocialAccount();
        // The page must be the custom post class that its own account asks for, and it starts with
        // the text given to the composer.
        assertEquals(account.getCustomPostClass(), page.getClass());
        assertEquals("Open day on Saturday", page.getEditText().getText().toString());

        ((CompoundButton) page.getView().findViewById(R.id.inUseSwitch)).setChecked(false);
        AndroidHost.run(300);
        // With one of the two accounts switched off, the profile counts a single active account
        // for this post.
        assertEquals(1, UserProfileManager.getInstance(main).getCurrentProfile().getActiveAccountsForThisPost());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        AndroidHost.run(300);
        // Posts from the first pager page with the switch still off, then waits for the posting
        // screen.
        main.onSchedulePostNow();
        Activity posting = AndroidHost.next(3000);
        assertTrue(posting instanceof ObvaraPostActivity);
        JSONArray networks = PostSteps.onlyPost(session).getJSONArray("networks");
        assertEquals(1, networks.length());
        // The page's account may be of either kind, so the expected network is the other one: a
        // facebook page leaves linkedin, any other leaves facebook.
        String kept = account.getKind().equals("facebook") ? "linkedin" : "facebook";
        assertEquals(kept, networks.getJSONObject(0).getString("networkId"));
    }
}
