/*
 * Twitter plugin metadata, web view login and settings screen, plus a static helper that measures
 * tweet length. getTweetLength finds each URL in the text and swaps it for a short or fixed-length
 * form. It then measures the trimmed result, so a long link costs the same fixed amount however
 * long it really is.
 */
package com.obvara.android.obvara.plugins.impl.twitter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.URLHelper;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.login.LoginWebViewStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.twitter.TwitterSettingsFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterPlugin extends MitoPlugin {

    public final static String KIND = "twitter";

    public final static String NAME = "Twitter";

    public static final int MAX_TWEET_LENGTH = 280;

    /**
     * 23 equals the length of the placeholder that getTweetLength uses for long links without an
     * https prefix.
     */
    public final static int LINK_SIZE_IN_TEXT = 23;
    public final static int MEDIA_SIZE_IN_TEXT = 23;

    public final static int DEFAULT_ORDER = 2;

    public TwitterPlugin(Context context) {
        super(context);
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        return new LoginWebViewStrategy();
    }


    @Override
    public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
        return TwitterSettingsFragment.class;
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        return NAME;
    }

    @Override
    public String kind() {
        return KIND;
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.icon_twitter_blank;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.icon_twitter_blank);
    }

    /**
     * Returns the counted length, which is not the raw string length; the pattern is compiled anew
     * on each call.
     */
    public static int getTweetLength(String tweet){
        int returnValue;
        String patternStr = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern compiledRegex = Pattern.compile(patternStr);
        Matcher matcher = compiledRegex.matcher(tweet);

        while (matcher.find()) {
            String url = matcher.group();
            if (url.startsWith("(") && url.endsWith(")"))
            {
                url = url.substring(1, url.length() - 1);
            }
            String minimunURL = URLHelper.getMinimunURL(url);
            // Long links count as a fixed-length placeholder
            if(!(minimunURL.contains("vimeo.com") || minimunURL.contains("youtu.be") || minimunURL.contains("evpo.st")) && minimunURL.length() > 22){
                if(minimunURL.startsWith("https://"))
                    minimunURL = "1234567890123456789012";
                else minimunURL = "12345678901234567890123";
            }
            // replace changes every copy of this URL. The matcher keeps scanning the unchanged
            // original input, so the edits do not shift later matches.
            tweet = tweet.replace(url, minimunURL);
        }


        // Leading and trailing whitespace is not counted; "  hi " gives 2.
        tweet = tweet.trim();

        returnValue = tweet.length();

        return returnValue;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }
}
