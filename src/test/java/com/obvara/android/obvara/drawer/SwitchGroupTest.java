package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.post.PostObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J16: a member of two groups switches to the other one from the drawer's groups list (tapping the
 * current one changes nothing), then back through its avatar; Upgrade shows for the own group only.
 * The server has no way to share a group, so the second group (another user's) reaches the app
 * in-process, as a user-information answer would bring it.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchGroupTest {

    @Test
    public void pickingTheOtherGroupMakesItCurrentAndDropsTheDraftThenTheAvatarSwitchesBack() throws Exception {
        String[] session = AndroidHost.signIn("switch@example.com");
        String[] other = AndroidHost.register("boss@example.com");
        AndroidHost.launchApp();
        Activity main = AndroidHost.next(5000);
        UserProfileManager profiles = UserProfileManager.getInstance(main);
        assertTrue(AndroidHost.runUntil(() -> profiles.getCurrentProfile() != null, 15000));

        JSONObject info = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        JSONObject team = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + other[0], other[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).put("name", "Acme");
        JSONObject own = info.getJSONArray("groups").getJSONObject(0);
        info.put("groups", new JSONArray().put(team).put(own));
        assertTrue(UserResponseManager.getInstance(main).handleObvaraUserInformationResponse(info.toString()));
        ((EditText) main.findViewById(R.id.postEditText)).setText("Draft");
        assertFalse(PostObject.getInstance(main).isEmpty());

        main.findViewById(R.id.show_groups_layout).performClick();
        AndroidHost.run(200);
        ListView list = (ListView) main.findViewById(R.id.groups_list);
        assertEquals(2, list.getCount());
        assertTrue(((Group) list.getItemAtPosition(0)).itsMine());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(PostObject.getInstance(main).isEmpty());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AndroidHost.run(1000);

        assertEquals(team.getString("id"), profiles.getCurrentProfile().getGroupID());
        assertEquals("Acme", ((TextView) main.findViewById(R.id.current_group_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.upgradeLayout).getVisibility());
        assertTrue(PostObject.getInstance(main).isEmpty());
        assertFalse(main.findViewById(R.id.groups_list) != null && main.findViewById(R.id.groups_list).isShown());

        // Back through the avatars: the own group sits beside the current one.
        View ownAvatar = main.findViewById(R.id.first_group_avatar);
        assertEquals(own.getString("id"), ownAvatar.getTag());
        ownAvatar.performClick();
        assertTrue(AndroidHost.runUntil(() -> main.findViewById(R.id.upgradeLayout).getVisibility() == View.VISIBLE, 2000));
        assertEquals(own.getString("id"), profiles.getCurrentProfile().getGroupID());
    }
}
