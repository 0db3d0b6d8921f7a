package com.obvara.android.obvara;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.ui.settings.AddChannelActivity;
import com.obvara.android.obvara.ui.adapter.ChannelItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertTrue;

/** Steps the tests share: the main screen with its accounts and pages, the post button, the add-channel rows, the server's posts. */
public final class PostSteps {

    private PostSteps() {
    }

    /** Starts the app for a signed-in user whose accounts are loaded, with the post button's help already seen. */
    public static Activity openMain(String[] session, int accounts) {
        RuntimeEnvironment.getApplication().getSharedPreferences("POST_BUTTON_PREFERENCES", 0).edit()
                .putBoolean("POST_BUTTON_FIRST_TOUCH", false).commit();
        AndroidHost.launchApp();
        Activity main = AndroidHost.next(5000);
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(main).getCurrentProfile() != null
                && UserProfileManager.getInstance(main).getCurrentProfile().getProfileAccountsSize() == accounts, 15000));
        return main;
    }

    /** Types the text, taps the post button and picks "post" in the dialog it asks with. */
    public static void post(Activity main, String text) {
        post(main, text, R.id.post_button);
    }

    /** Types the text, taps the post button and picks the choice (post_button, schedule_button) in its dialog. */
    public static void post(Activity main, String text, int choice) {
        ((EditText) main.findViewById(R.id.postEditText)).setText(text);
        AndroidHost.run(300);
        main.findViewById(R.id.indicator).performClick();
        AndroidHost.run(300);
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("setupButtonDialog")
                .getView().findViewById(choice).performClick();
    }

    /** Types the text and shows the main screen's page at index once the pager holds that many pages. */
    @SuppressWarnings("unchecked")
    public static <T> T page(Activity main, String text, int pages, int index) {
        ((EditText) main.findViewById(R.id.postEditText)).setText(text);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertTrue(AndroidHost.runUntil(() -> pager.getAdapter().getCount() == pages, 5000));
        pager.setCurrentItem(index);
        AndroidHost.run(300);
        return (T) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Opens the add-channel screen for the organization and taps the row of that network kind. */
    public static Activity tapChannel(String organization, String kind) {
        Activity add = AndroidHost.launch(new Intent(RuntimeEnvironment.getApplication(), AddChannelActivity.class)
                .putExtra("selectedOrganization", organization));
        ListView list = (ListView) add.findViewById(R.id.channelsLv);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (kind.equals(((ChannelItem) list.getAdapter().getItem(row)).getKind())) {
                list.performItemClick(null, row, row);
            }
        }
        return add;
    }

    /** The v3 URL of the user's default group. */
    public static String group(String[] session) throws Exception {
        JSONObject group = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0);
        return AndroidHost.V3 + "user/" + session[0] + "/organization/" + group.getJSONObject("organization").getString("id")
                + "/group/" + group.getString("id");
    }

    /** The id of the user's first account of that kind on the server. */
    public static String account(String[] session, String kind) throws Exception {
        return new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks").getJSONArray(kind).getJSONObject(0).getString("id");
    }

    /** Disconnects the account of that kind from the group on the server, as another device would. */
    public static void disconnect(String[] session, String kind) throws Exception {
        String group = group(session);
        AndroidHost.call("POST", group.substring(0, group.indexOf("/group/")) + "/network/" + kind + "/" + account(session, kind) + "/logout", session[1], "");
    }

    /** Schedules count posts for tomorrow on the server directly, as another device of the user would. */
    public static void scheduleElsewhere(String[] session, String kind, int count) throws Exception {
        scheduleElsewhere(session, kind, count, "[]");
    }

    /** The same, with the given media list (JSON) on each post. */
    public static void scheduleElsewhere(String[] session, String kind, int count, String media) throws Exception {
        String account = account(session, kind);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        String data = "{\"post_info\":[{\"accountID\":\"" + account + "\",\"type\":\"" + kind + "\",\"post\":{\"message\":\"Later\"}}],"
                + "\"media\":" + media + ",\"post_date\":\"" + format.format(new Date(System.currentTimeMillis() + 86400000L)) + "\"}";
        for (int i = 0; i < count; i++) {
            AndroidHost.call("POST", group(session) + "/post", session[1], "data=" + URLEncoder.encode(data, "UTF-8"));
        }
    }

    /** The server's first page of the group's posts: {posts, scheduled_posts}. */
    public static JSONObject posts(String[] session) throws Exception {
        return new JSONObject(AndroidHost.call("GET", group(session) + "/post?newFormat=true&page=0&size=20", session[1], null)[1]);
    }

    /** Runs the app until the server holds one post of the group; returns that post's detail. */
    public static JSONObject onlyPost(String[] session) throws Exception {
        JSONArray[] list = new JSONArray[1];
        assertTrue(AndroidHost.runUntil(() -> {
            try {
                return (list[0] = posts(session).getJSONArray("posts")).length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
        return new JSONObject(AndroidHost.call("GET", group(session) + "/post/" + list[0].getJSONObject(0).getString("post_id"), session[1], null)[1]);
    }
}
