package com.obvara.android.obvara.plugins.impl.pinterest.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10c: on the Pinterest page of a post, choosing another board swaps it in within the free plan's one board. */
@RunWith(RobolectricTestRunner.class)
public class PinterestBoardTest {

    @Test
    public void anotherBoardIsSwappedIn() throws Exception {
        String[] session = AndroidHost.signIn("board@example.com");
        AndroidHost.addAccount(session, "pinterest");
        AndroidHost.launchApp();
        ObvaraMainActivity main = (ObvaraMainActivity) AndroidHost.next(5000);
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(main).getCurrentProfile() != null
                && UserProfileManager.getInstance(main).getCurrentProfile().getProfileAccountsSize() == 1, 15000));
        ((EditText) main.findViewById(R.id.postEditText)).setText("New pins");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertTrue(AndroidHost.runUntil(() -> pager.getAdapter().getCount() == 2, 5000));
        pager.setCurrentItem(1);
        AndroidHost.run(300);
        PinterestPostFragment page = (PinterestPostFragment) pager.getAdapter().instantiateItem(pager, 1);

        page.getView().findViewById(R.id.buttonPages).performClick();
        ListView boards = (ListView) page.getView().findViewById(R.id.availablePages);
        assertTrue(AndroidHost.runUntil(() -> boards.getAdapter() != null && boards.getAdapter().getCount() == 3, 5000));
        boards.performItemClick(null, 1, 1);
        AlertDialog swap = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.max_pages_per_network_reached, "Ideas"), shadowOf(swap).getMessage().toString());
        swap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.runUntil(() -> board(session, 1), 5000));
        assertEquals(false, board(session, 0));
        assertTrue(AndroidHost.runUntil(() -> "Recipes".equals(UserProfileManager.getInstance(main).getCurrentProfile()
                .getSocialAccountsWithKind("pinterest").get(0).getDisplay_name()), 5000));
        assertEquals(1, UserProfileManager.getInstance(main).getCurrentProfile().getSocialAccountsWithKind("pinterest").size());
    }

    private static boolean board(String[] session, int index) {
        try {
            JSONArray boards = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                    .getJSONArray("groups").getJSONObject(0).getJSONObject("networks").getJSONArray("pinterest").getJSONObject(0).getJSONArray("boards");
            return boards.getJSONObject(index).getBoolean("selected");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
