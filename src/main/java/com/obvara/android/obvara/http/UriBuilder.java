/*
 * Builds request addresses from fixed service roots. The buildUri overloads prefix an endpoint
 * with the v3 root and return a parsed Uri. The string getters join a v2 root or a push address
 * with a fixed path. The variadic buildUri fills {name} placeholders in order before parsing.
 */
package com.obvara.android.obvara.http;

import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriBuilder {

    public final static String EVP3_URL = "https://services.sample-service.example/v3/web/app.php/public/api/";

    private final static String EVP2_URL = "https://services.sample-service.example/v2beta/services/";

    private final static String RESET_PASSWORD_FORM = "resetPasswordForm.php";
    private final static String BUY_SUBSCRIPTION_URL = "buySubscription.php";
    private static final String CANCEL_SUBSCRIPTION_URL = "cancelSubscription.php";
    private static final String GROOVESHARK_GET_REAL_SONG_URL = "providers/getGSharkLoc.php?source=";
    private static String baseURL = EVP2_URL;
    private static String noTrackingBaseURL = EVP2_URL;

    public static String getBaseURL() {
        return baseURL;
    }

    public static String getNoTrackingBaseURL() {
        return noTrackingBaseURL;
    }

    public static Uri buildUri(String endpoint) {
        return Uri.parse(getV3BaseURL() + endpoint);
    }

    public static Uri buildUri(String endpoint, String... args) {

        // Matches braces holding only ASCII letters, so {id} matches but {user_id} or {id2} stays
        // in the text.
        String REGEX = "\\{[A-Za-z]*\\}";

        Pattern p = Pattern.compile(REGEX);
        String builtScheme = endpoint;
        try {
            // Each arg replaces the first remaining placeholder, left to right, after its spaces
            // become %20: "user/{id}/pages/{name}" with "42", "a b" gives "user/42/pages/a%20b".
            // Extra args find no match and change nothing, and missing args leave placeholders in
            // place.
            for (String arg : args) {
                arg = arg.replace(" ", "%20");
                // The arg is quoted as a replacement string, so "$" or "\" in it is taken
                // literally.
                builtScheme = builtScheme.replaceFirst(p.pattern(), Matcher.quoteReplacement(arg));
            }
        } catch (NullPointerException ex) {
            // A null arg throws at replace. The error log then lists the scheme as filled so far
            // and each non-null arg with its index, e.g. " Param[0]42", and the partly filled
            // scheme is still returned.
            String params = "";
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg != null) {
                    params += " Param[" + i + "]" + args[i];
                }
            }
            Crashlytics.getInstance().core.log(Log.ERROR, "Uri builder error with scheme: ", builtScheme + " Params: " + params);
            Crashlytics.getInstance().core.logException(ex);
        }
        return Uri.parse(getV3BaseURL() + builtScheme);
    }

    public static String getForgotObvaraPasswordEndpoint() {
        return getBaseURL() + RESET_PASSWORD_FORM;
    }

    public static String getBuySubscriptionEndpoint() {
        return getNoTrackingBaseURL() + BUY_SUBSCRIPTION_URL;
    }

    public static String getCancelSubscriptionEndpoint() {
        return getNoTrackingBaseURL() + CANCEL_SUBSCRIPTION_URL;
    }

    public static String getGetGroovesharkSongEndpoint() {
        return getBaseURL() + GROOVESHARK_GET_REAL_SONG_URL;
    }

    public static String getVerifySocialAccountToken(String networkStringId, String profileId, String token, String secret, String identifier) {
        // Values are joined as given, without encoding, into the fixed
        // user/organization/network/pages/expire path under the v3 root.
        return getV3BaseURL() + "user/" + networkStringId + "/organization/" + profileId + "/network/" + token + "/" + secret + "/pages/" + identifier + "/expire";
    }

    public static String executePostEndpoint() {
        return "https://push.sample-service.example/2";
    }

    public static String getNewChannelEndpoint() {
        return "https://push.sample-service.example/1";
    }

    public static String getV3BaseURL() {
        return EVP3_URL;
    }

}
