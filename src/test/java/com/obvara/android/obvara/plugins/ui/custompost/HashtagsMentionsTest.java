/*
 * Checks the main screen's hashtag and mention pickers against data held by the server. Another
 * user logs in to Twitter and posts a hashtag. Then the signed-in user, with a Twitter account,
 * types text, opens each picker, narrows its list by typing and taps the only row left. Each tap
 * must complete the word being typed in the text field.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The hashtag picker offers the network's trends and the mention picker the account's friends, both fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class HashtagsMentionsTest {

    @Test
    public void pickersInsertATrendingHashtagAndAFriend() throws Exception {
        // Someone else on Twitter posts a hashtag, which makes it a trend.
        String[] dan = AndroidHost.register("dan@example.com");
        String danGroup = PostSteps.group(dan);
        // The Twitter login goes to the organization part of the other user's group URL, with
        // form-encoded JSON under data.
        AndroidHost.call("POST", danGroup.substring(0, danGroup.indexOf("/group/")) + "/network/twitter/login", dan[1],
                "data=" + URLEncoder.encode("{\"user\":{\"email\":\"dan.hill@twitter.example\",\"password\":\"secret1\"}}", "UTF-8"));
        // The post goes straight to the server for that user's Twitter account, so it exists
        // before the picker loads trends.
        AndroidHost.call("POST", danGroup + "/post", dan[1], "data=" + URLEncoder.encode(
                "{\"post_info\":[{\"accountID\":\"" + PostSteps.account(dan, "twitter") + "\",\"type\":\"twitter\",\"post\":{\"message\":\"Fresh #sourdough\"}}]}", "UTF-8"));

        String[] session = AndroidHost.signIn("trends@example.com");
        AndroidHost.addAccount(session, "twitter");
        ObvaraMainActivity main = (ObvaraMainActivity) PostSteps.openMain(session, 1);
        AndroidHost.run(500);
        EditText text = (EditText) main.findViewById(R.id.postEditText);
        text.setText("Bake with us ");
        // Moving the caret to the end makes the # land after the typed text.
        text.setSelection(text.length());

        main.findViewById(R.id.buttonShowHashTags).performClick();
        assertEquals("Bake with us #", text.getText().toString());
        ListView items = list(main, "hashtags_fragment");
        assertTrue(AndroidHost.runUntil(() -> items.getAdapter().getCount() > 0, 10000));
        // Typing after the # narrows the loaded list to the single matching trend.
        text.append("sour");
        assertEquals(1, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        // The tap completes the partial tag with the whole one.
        assertEquals("Bake with us #sourdough", text.getText().toString());

        text.append(" with ");
        AndroidHost.run(500);
        main.findViewById(R.id.buttonShowMentions).performClick();
        ListView friends = list(main, "mentions_fragment");
        assertTrue(AndroidHost.runUntil(() -> friends.getAdapter().getCount() > 0, 10000));
        // The typed fragment narrows the friends list to one row.
        text.append("dan.h");
        assertEquals(1, friends.getAdapter().getCount());
        friends.performItemClick(null, 0, 0);
        // The mention is the friend's full login prefixed with @, in place of the typed fragment.
        assertEquals("Bake with us #sourdough with @dan.hill@twitter.example", text.getText().toString());
    }

    /** The list of the main screen's picker with that tag. */
    private static ListView list(ObvaraMainActivity main, String tag) {
        // The picker fragments are looked up in the default post fragment's child fragment
        // manager, not the activity's.
        return (ListView) main.getDefaultPostFragment().getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.items);
    }
}
