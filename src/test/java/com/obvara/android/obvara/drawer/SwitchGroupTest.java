package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.post.PostObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A member of two groups switches to the other one from the drawer's groups list (tapping the
 * current one changes nothing), then back through its avatar; Upgrade shows for the own group only.
 * The server's data file makes whoever registers as member@acme.example a member of Acme's group,
 * which has a Twitter and a LinkedIn account.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchGroupTest {

    @Test
    public void pickingTheOtherGroupMakesItCurrentAndDropsTheDraftThenTheAvatarSwitchesBack() throws Exception {
        Activity main = PostSteps.openMain(AndroidHost.signIn("member@acme.example"), 0);
        UserProfileManager profiles = UserProfileManager.getInstance(main);
        String own = profiles.getCurrentProfile().getGroupID();
        ViewGroup header = (ViewGroup) main.findViewById(R.id.pluginsList);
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
        // The avatars are redrawn once the switch settles: the own group then sits beside the current one.
        View ownAvatar = main.findViewById(R.id.first_group_avatar);
        assertTrue(AndroidHost.runUntil(() -> own.equals(ownAvatar.getTag()), 5000));
        assertEquals(((Group) list.getItemAtPosition(1)).getGroupID(), profiles.getCurrentProfile().getGroupID());
        assertEquals("Acme", ((TextView) main.findViewById(R.id.current_group_name)).getText().toString());
        assertEquals(2, header.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.upgradeLayout).getVisibility());
        assertTrue(PostObject.getInstance(main).isEmpty());
        assertFalse(main.findViewById(R.id.groups_list) != null && main.findViewById(R.id.groups_list).isShown());

        // Back through the own group's avatar.
        ownAvatar.performClick();
        assertTrue(AndroidHost.runUntil(() -> main.findViewById(R.id.upgradeLayout).getVisibility() == View.VISIBLE, 2000));
        assertEquals(own, profiles.getCurrentProfile().getGroupID());
        assertEquals(1, header.getChildCount());
    }
}
