/*
 * Checks hashtags without a Twitter account. The main screen's hashtag button only types a # and
 * adds no picker. After three posts, the hashtag list on the network page shows the two tags used,
 * the most used first with its count.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.MySqlHashtags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Hashtag rules: without Twitter the main hashtag button only types "#", and a network page offers the hashtags of the user's own posts, the most used first. */
@RunWith(RobolectricTestRunner.class)
public class HashtagRulesTest {

    @Test
    public void withoutTwitterOnlyTheUsersOwnHashtagsAreOffered() throws Exception {
        String[] session = AndroidHost.signIn("own-tags@example.com");
        AndroidHost.addAccount(session, "googleplus");
        ObvaraMainActivity main = (ObvaraMainActivity) PostSteps.openMain(session, 1);
        AndroidHost.run(500);
        EditText text = (EditText) main.findViewById(R.id.postEditText);
        // With the trailing space, the # follows it directly, and the caret ends after it at 5 + 1
        // = 6.
        text.setText("Bake ");
        main.findViewById(R.id.buttonShowHashTags).performClick();
        assertEquals("Bake #", text.getText().toString());
        assertEquals(6, text.getSelectionStart());
        // No picker fragment is added under the default post fragment.
        assertEquals(null, main.getDefaultPostFragment().getChildFragmentManager().findFragmentByTag("hashtags_fragment"));

        // Posting keeps the post's hashtags for later, the most used first.
        for (String post : new String[]{"Try #rye bread", "Try #spelt", "More #spelt"}) {
            // Each post is sent in turn: #spelt is used twice and #rye once.
            text.setText(post);
            main.onSchedulePostNow();
            AndroidHost.next(3000);
        }

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Page 1 is the network page of the one account.
        pager.setCurrentItem(1);
        AndroidHost.run(300);
        CustomPostFragment page = (CustomPostFragment) pager.getAdapter().instantiateItem(pager, 1);
        page.getView().findViewById(R.id.buttonShowHashTags).performClick();
        ListView items = (ListView) page.getChildFragmentManager().findFragmentByTag("hashtags_fragment").getView().findViewById(R.id.items);
        // Two distinct tags across the three posts give two rows.
        assertEquals(2, items.getAdapter().getCount());
        MySqlHashtags first = (MySqlHashtags) items.getAdapter().getItem(0);
        assertEquals("#spelt", first.getShowableName());
        // The count comes back as a string: two posts used #spelt.
        assertEquals("2", first.getCount());
    }
}
