/*
 * Builds the parameter bundles for the app's web service calls and supplies the HTTP plumbing that
 * sends them. Each Bundle-returning builder fills an Android Bundle with fixed keys, most often
 * access_token, a millisecond ts and locale, and sometimes a JSON string under "data". It then
 * returns whatever the shared RequestFactory makes of that bundle and a request class. getClient
 * creates an Apache HTTP client with a thread-safe connection manager, and attachUriWithQuery uses
 * paramsToList to turn a Bundle into URL query parameters on a request. Apart from the static
 * factory, the class keeps no state, and the web-view social login body is built as a plain
 * encoded string instead of a Bundle.
 */
package com.obvara.android.mito.webservice;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.webservice.request.AllPostsRequest;
import com.obvara.android.mito.webservice.request.CancelSubscriptionRequest;
import com.obvara.android.mito.webservice.request.ChangeYourPasswordRequest;
import com.obvara.android.mito.webservice.request.ObvaraChangePageRequest;
import com.obvara.android.mito.webservice.request.ObvaraHasPermissionRequest;
import com.obvara.android.mito.webservice.request.ObvaraUserInformationRequest;
import com.obvara.android.mito.webservice.request.GetBaseURLRequest;
import com.obvara.android.mito.webservice.request.GetGroovesharkRealURLRequest;
import com.obvara.android.mito.webservice.request.GetOAuthInformationRequest;
import com.obvara.android.mito.webservice.request.GetPagesRequest;
import com.obvara.android.mito.webservice.request.ImagesSearchMediaRequest;
import com.obvara.android.mito.webservice.request.KeepMeUpdatedRequest;
import com.obvara.android.mito.webservice.request.LoginRegisterRequest;
import com.obvara.android.mito.webservice.request.LogoutRegisterRequest;
import com.obvara.android.mito.webservice.request.NetworkGetTrendsRequest;
import com.obvara.android.mito.webservice.request.NetworkLoadAccountsRequest;
import com.obvara.android.mito.webservice.request.NetworkLogoutRequest;
import com.obvara.android.mito.webservice.request.NetworkSearchFriendsRequest;
import com.obvara.android.mito.webservice.request.NetworkSearchPlacesRequest;
import com.obvara.android.mito.webservice.request.PostDetailRequest;
import com.obvara.android.mito.webservice.request.PostReScheduleRequest;
import com.obvara.android.mito.webservice.request.PostRemoveScheduleRequest;
import com.obvara.android.mito.webservice.request.RegisterCodeVerificationRequest;
import com.obvara.android.mito.webservice.request.RequestFactory;
import com.obvara.android.mito.webservice.request.SendVerificationCodeRequest;
import com.obvara.android.mito.webservice.request.SocialLoginRequest;
import com.obvara.android.mito.webservice.request.SongsSearchMediaRequest;
import com.obvara.android.mito.webservice.request.StoreOAuthCredentialsRequest;
import com.obvara.android.mito.webservice.request.StorePluginsPreferencesRequest;
import com.obvara.android.mito.webservice.request.VerifyCodeRequest;
import com.obvara.android.mito.webservice.request.VideosSearchMediaRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and no helper state is tied to an
 * instance.
 */
public class WSHelper {
    /**
     * Every Bundle-returning builder below passes this one factory its request class and filled
     * Bundle, and returns the factory's result unchanged.
     */
    private static final RequestFactory factoryInstance =
            new RequestFactory();
    /**
     * Request argument keys.
     */
    public static final String
            ARGS_PARAMS = "com.obvara.android.arg.params",
            ARGS_URI = "com.obvara.android.arg.uri";

    /**
     * A fresh client is built on every call, so a caller that wants pooled connections must keep
     * the returned instance; the thread-safe manager lets that one instance serve several threads
     * at once.
     */
    public static DefaultHttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // With expect-continue off, a request body is sent at once instead of after waiting for a
        // 100 Continue reply from the server.
        params.setBooleanParameter("http.protocol.expect-continue", false);

        // Only http on port 80 and https on port 443 are registered; a URI with any other scheme
        // fails when the request is executed.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        // With the browser-compatible policy, a wildcard in the certificate's host name may match
        // more than one subdomain level.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", sslSocketFactory, 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Sets the request's target to uri plus the bundle's entries as query parameters. On a
     * malformed result the request keeps whatever URI it had before, and the error is logged and
     * reported, not thrown.
     */
    public static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
        try {
            if (params == null) {
                // No params were given
                request.setURI(new URI(uri.toString()));
            } else {
                // The builder starts from the existing URI, so a query already present is kept and
                // the new parameters are appended after it.
                Uri.Builder uriBuilder = uri.buildUpon();
                // Loop through your params and append them to the Uri.Builder
                for (BasicNameValuePair param : paramsToList(params)) {
                    // Uri.Builder percent-encodes names and values, so a base path of /search with
                    // q set to "a b" becomes /search?q=a%20b. Null values were already dropped by
                    // paramsToList.
                    uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                }
                // Build the new Uri with the attached parameters
                uri = uriBuilder.build();

                request.setURI(new URI(uri.toString()));
            }
        } catch (URISyntaxException e) {
            Crashlytics.logException(e);
            // The query may hold the access token, so it is left out of the log
            Log.e("OBVARA ANDROID ", "URI syntax was incorrect: " + uri.buildUpon().clearQuery().build().toString());
        }
    }

    /**
     * Public entry for credential login through a social network: token, locale and timestamp go
     * in as top-level keys, and the credentials go inside the JSON "data" string.
     */
    public static Bundle getSocialLoginRequest(String network, String email, String password, String access_token) {
        return loginSocialRequestBundle(network, email, password, access_token);

    }

    /**
     * First and last name are passed as empty strings but never stored, because only the
     * "register" method writes them.
     */
    public static Bundle getLoginRequest(String pMail, String pPassword, String pVersion, String pDeviceId, String pLanguageKey) {
        return loginRegisterRequestBundle("", "", pMail, pPassword, pVersion, pDeviceId, "login", pLanguageKey);
    }

    /**
     * Produces the same bundle as login, but with method "register", which also adds user_name and
     * user_surname.
     */
    public static Bundle getRegisterRequest(String pFirstName, String pLastName, String pMail, String pPassword, String pVersion, String pDeviceId, String pLanguageKey) {
        return loginRegisterRequestBundle(pFirstName, pLastName, pMail, pPassword, pVersion, pDeviceId, "register", pLanguageKey);
    }

    /**
     * Delegates to logoutRequestBundle, which stores the token under access_token and the user id
     * under uid.
     */
    public static Bundle getLogoutRequestBundle(String pToken, String pUserID) {

        return logoutRequestBundle(pToken, pUserID);

    }

    /**
     * Credentials travel as one JSON string under "data". Email and password are HTML-escaped
     * first, so "a&b" becomes "a&amp;b", and "encode" is sent as true next to them.
     */
    private static Bundle loginSocialRequestBundle(String pNetwork, String pMail, String pPassword, String pToken) {
        Bundle params = new Bundle();
        // The top-level token, locale and ts keys are written before the JSON payload, which is
        // added afterwards under its own key.
        setLoginSocialBasicParams(params, pToken);

        JSONObject data = new JSONObject();
        JSONObject user = new JSONObject();
        // A failure while filling the JSON is logged and reported, not thrown; whatever was put
        // before it is still serialized and sent.
        try {
            user.put("email", TextUtils.htmlEncode(pMail));
            user.put("password", TextUtils.htmlEncode(pPassword));
            user.put("encode", true);
            data.put("user", user);
            data.put("method", "login");
            data.put("network", pNetwork);
            // On this path the callback is fixed to "#"; the web-view variant below takes a
            // caller-supplied callback instead.
            data.put("callback", "#");
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }


        // The whole JSON object travels as a single string value, for example
        // {"user":{...},"method":"login","network":...,"callback":"#"}.
        params.putString("data", data.toString());

        return factoryInstance.createAPI(SocialLoginRequest.class, params);
    }

    /**
     * Unlike the other builders, this returns a key=value&key=value body string and does not go
     * through the factory.
     */
    public static String getSocialLoginByWebViewRequest(String pNetwork, String pToken, String pCustomCallback) {
        StringBuilder loginPostData = new StringBuilder();

        // Construct POST data
        JSONObject data = new JSONObject();
        try {
            data.put("network", pNetwork);
            data.put("callback", pCustomCallback);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        // Values are percent-encoded and joined in this fixed order.
        loginPostData.append("access_token").append("=").append(Uri.encode(pToken));
        // The locale is appended without encoding; a default locale such as en_US holds only
        // letters and an underscore, so it needs none.
        loginPostData.append("&").append("locale").append("=").append(Locale.getDefault().toString());
        // ts is the device clock in epoch milliseconds, so two calls give different bodies even
        // with the same token.
        loginPostData.append("&").append("ts").append("=").append(Calendar.getInstance().getTimeInMillis());
        // The JSON is percent-encoded, so {"network":"x"} goes out as
        // %7B%22network%22%3A%22x%22%7D.
        loginPostData.append("&").append("data").append("=").append(Uri.encode(data.toString()));

        return loginPostData.toString();
    }

    /**
     * Adds the three top-level keys shared with the web-view body. The time is stored as a long in
     * milliseconds, not as a string.
     */
    private static void setLoginSocialBasicParams(Bundle pParams, String pToken) {
        Locale locale = Locale.getDefault();
        pParams.putString("access_token", pToken);
        pParams.putString("locale", locale.toString());
        pParams.putLong("ts", Calendar.getInstance().getTimeInMillis());

    }

    /**
     * The user id goes under uid here, while other calls use userid or user_id, so keys must be
     * copied per request rather than shared.
     */
    private static Bundle logoutRequestBundle(String pToken, String userID) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("uid", userID);

        return factoryInstance.createAPI(LogoutRegisterRequest.class, params);
    }


    /**
     * pMethod must be non-null, since equals is called on it. Any value other than "register" is
     * handled like login and leaves the name keys out.
     */
    private static Bundle loginRegisterRequestBundle(String pFirstName, String pLastName, String pMail,
                                                     String pPassword, String pVersion, String pDeviceId, String pMethod, String pLanguageKey) {
        Bundle params = new Bundle();
        if (pMethod.equals("register")) {
            params.putString("user_name", pFirstName);
            params.putString("user_surname", pLastName);
        }
        params.putString("user_email", pMail);
        params.putString("user_password", pPassword);
        params.putString("appversion", pVersion);
        params.putString("device", pDeviceId);
        params.putString("method", pMethod);
        // The platform constant and the caller's language key are sent on every login and register
        // request.
        params.putString("platform", "android");
        params.putString("locale", pLanguageKey);

        return factoryInstance.createAPI(LoginRegisterRequest.class, params);
    }

    /**
     * Asks for a verification code for the given user; only the token and uid are sent.
     */
    public static Bundle getSendVerificationCodeRequest(String pToken, String pUserId) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("uid", pUserId);

        return factoryInstance.createAPI(SendVerificationCodeRequest.class, params);

    }

    /**
     * The code the user typed goes under "pin", next to the token and uid.
     */
    public static Bundle getVerifyCodeRequest(String pToken, String pVerificationCode, String pUserId) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("uid", pUserId);
        params.putString("pin", pVerificationCode);

        return factoryInstance.createAPI(VerifyCodeRequest.class, params);

    }

    /**
     * The access token is sent twice, as access_token and as verification_data, while the typed
     * code goes under verification_token; provider and verification_method are fixed strings.
     */
    public static Bundle getRegisterVerificationCodeRequest(String pToken, String pVerificationCode, String pDeviceId, String pUserId) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("uid", pUserId);
        params.putString("device_id", pDeviceId);
        params.putString("verification_data", pToken);
        params.putString("verification_token", pVerificationCode);
        params.putString("provider", "Obvara");
        params.putString("verification_method", "EMAIL");

        return factoryInstance.createAPI(RegisterCodeVerificationRequest.class, params);

    }

    /**
     * Old and new password are sent exactly as given; no encoding or comparison happens here, so
     * any such rule is left to the caller.
     */
    public static Bundle getChangeYourPasswordRequest(String pToken,
                                                      String pLocale,
                                                      String pPassword,
                                                      String pNewPassword) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("locale", pLocale);
        params.putString("old_password", pPassword);
        params.putString("new_password", pNewPassword);

        return factoryInstance.createAPI(ChangeYourPasswordRequest.class, params);
    }

    /**
     * ts is taken fresh from the clock on each call, so no two bundles built at different moments
     * are identical.
     */
    public static Bundle getObvaraUserInformationRequest(String pToken,
                                                            String pLocale) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("locale", pLocale);
        params.putLong("ts", System.currentTimeMillis());

        return factoryInstance.createAPI(ObvaraUserInformationRequest.class, params);

    }

    /**
     * Asks whether the user holds a permission on a network; here the user id key is userid, not
     * uid.
     */
    public static Bundle getHasPermissionRequest(String pToken,
                                                 String pLocale,
                                                 String pNewtwork,
                                                 String pUserId) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("locale", pLocale);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("network", pNewtwork);
        params.putString("userid", pUserId);

        return factoryInstance.createAPI(ObvaraHasPermissionRequest.class, params);

    }

    /**
     * pSet is stored as a real boolean, so a converter that calls toString on it, such as
     * paramsToList, sends "true" or "false".
     */
    public static Bundle getChangeActivePageRequest(String pToken,
                                                    String pLocale,
                                                    String pNewtwork,
                                                    String pPageId,
                                                    String pUserId,
                                                    boolean pSet) {
        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("locale", pLocale);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("network", pNewtwork);
        params.putString("pageid", pPageId);
        params.putString("userid", pUserId);
        params.putBoolean("set", pSet);

        return factoryInstance.createAPI(ObvaraChangePageRequest.class, params);

    }

    /**
     * pToken is the search text and is sent as q. pOffset and pCount become start-index and
     * max-results, so offset 26 with count 25 asks for 25 results starting at index 26.
     */
    public static Bundle getVideosSearchMediaRequest(String pToken,
                                                     int pOffset,
                                                     int pCount) {
        Bundle params = new Bundle();
        params.putString("alt", "json");
        params.putInt("start-index", pOffset);
        params.putInt("max-results", pCount);
        params.putString("racy", "exclude");
        params.putString("orderby", "relevance");
        params.putString("q", pToken);
        // The numeric values are put as ints, not strings; alt, racy, orderby and format are
        // constants shared by every call.
        params.putInt("format", 5);

        return factoryInstance.createAPI(VideosSearchMediaRequest.class, params);
    }

    /**
     * Paging here is by page number under p, rather than by offset and count as in the video
     * search.
     */
    public static Bundle getImagesSearchMediaRequest(String pToken,
                                                     int pPage) {
        Bundle params = new Bundle();
        params.putInt("p", pPage);
        params.putString("q", pToken);

        return factoryInstance.createAPI(ImagesSearchMediaRequest.class, params);
    }

    /**
     * Has the same shape as the image search, with p and q only, but is handed to a different
     * request class.
     */
    public static Bundle getSongsSearchMediaRequest(String pToken,
                                                    int pPage) {
        Bundle params = new Bundle();
        params.putInt("p", pPage);
        params.putString("q", pToken);

        return factoryInstance.createAPI(SongsSearchMediaRequest.class, params);
    }


    /**
     * keepMeUpdated is stored as a boolean next to the token and current time; no locale is sent
     * with this request.
     */
    public static Bundle getKeepMeUpdatedRequest(String token,
                                                 boolean keepMeUpdated) {
        Bundle params = new Bundle();
        params.putString("access_token", token);
        params.putLong("ts", System.currentTimeMillis());
        params.putBoolean("keepMeUpdated", keepMeUpdated);

        return factoryInstance.createAPI(KeepMeUpdatedRequest.class, params);
    }

    /**
     * Uses the trio of keys that most builders below share: token, current time in milliseconds
     * and the caller's language key.
     */
    public static Bundle getNetworkLoadAccountsRequest(String pToken, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        return factoryInstance.createAPI(NetworkLoadAccountsRequest.class, params);
    }

    /**
     * network and userid sit beside the trio as top-level keys, whereas the trends call nests them
     * inside a JSON string.
     */
    public static Bundle getNetworkPagesRequest(String pToken, String pLanguageKey, String pNetwork, String pUserId) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);
        params.putString("network", pNetwork);
        params.putString("userid", pUserId);

        return factoryInstance.createAPI(GetPagesRequest.class, params);
    }

    public static Bundle getAllPostsRequest(String pToken, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        return factoryInstance.createAPI(AllPostsRequest.class, params);
    }

    /**
     * post_id picks the single post; the remaining keys are the usual trio.
     */
    public static Bundle getDetailPostRequest(String pToken, String pPostId, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("post_id", pPostId);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        return factoryInstance.createAPI(PostDetailRequest.class, params);
    }

    /**
     * Network and user go inside a JSON string under data, with the user key spelled user_id
     * there.
     */
    public static Bundle getNetworkTrends(String pToken, String pLanguageKey, String pNetwork, String pUserId) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        JSONObject data = new JSONObject();
        try {
            data.put("network", pNetwork);
            data.put("user_id", pUserId);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        // If a put failed, data may be "{}" or partial, and the request is still built with it.
        params.putString("data", data.toString());

        return factoryInstance.createAPI(NetworkGetTrendsRequest.class, params);
    }

    /**
     * cancel is always true; this method has no way to send the opposite value.
     */
    public static Bundle cancelSubscriptionRequest(String pToken, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putBoolean("cancel", true);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        return factoryInstance.createAPI(CancelSubscriptionRequest.class, params);
    }

    /**
     * pLocation must be non-null. Latitude and longitude go in as doubles, and JSONObject rejects
     * NaN or infinite numbers with a JSONException; in that case lat and lon are missing from
     * data, but the request is still built.
     */
    public static Bundle searchNetworkPlaces(String pToken, String pLanguageKey, String pNetwork, String pSearchText, String pUserId, Location pLocation) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        JSONObject data = new JSONObject();
        try {
            data.put("network", pNetwork);
            data.put("user_id", pUserId);
            data.put("search_text", pSearchText);
            data.put("lat", pLocation.getLatitude());
            data.put("lon", pLocation.getLongitude());
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        params.putString("data", data.toString());

        return factoryInstance.createAPI(NetworkSearchPlacesRequest.class, params);
    }

    /**
     * Builds the same bundle as the place search, without the coordinates.
     */
    public static Bundle getNetworkSearchFriends(String pToken, String pLanguageKey, String pNetwork, String pSearchText, String pUserId) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        JSONObject data = new JSONObject();
        try {
            data.put("network", pNetwork);
            data.put("user_id", pUserId);
            data.put("search_text", pSearchText);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        params.putString("data", data.toString());

        return factoryInstance.createAPI(NetworkSearchFriendsRequest.class, params);
    }

    /**
     * The new date is passed through as the caller's string under delivery_date; no format is
     * applied or checked here.
     */
    public static Bundle getReSchedulePostRequest(String pToken, String pPostId, String pReScheduleDate, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("post_id", pPostId);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);
        params.putString("delivery_date", pReScheduleDate);

        return factoryInstance.createAPI(PostReScheduleRequest.class, params);
    }

    /**
     * Uses the same keys as the reschedule call, minus delivery_date.
     */
    public static Bundle getRemoveSchedulePostRequest(String pToken, String pPostId, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putString("post_id", pPostId);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        return factoryInstance.createAPI(PostRemoveScheduleRequest.class, params);
    }

    /**
     * Inside data the user id key is userid, while the trends and search calls use user_id; each
     * spelling is kept as it stands.
     */
    public static Bundle getNetworkLogoutRequest(String pToken, String pNetwork, String pUserId, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        JSONObject data = new JSONObject();
        try {
            data.put("userid", pUserId);
            data.put("network", pNetwork);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        params.putString("data", data.toString());

        return factoryInstance.createAPI(NetworkLogoutRequest.class, params);
    }

    /**
     * pObject must be non-null; its toString gives the compact JSON text sent under preferences,
     * so an empty object sends "{}".
     */
    public static Bundle getSetPluginPreferencesRequest(String pToken, String pUserId, JSONObject pObject, String pLanguageKey) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);

        params.putString("uid", pUserId);
        params.putString("preferences", pObject.toString());

        return factoryInstance.createAPI(StorePluginsPreferencesRequest.class, params);
    }

    public static Bundle getObvaraBaseURLRequest(String pToken) {

        Bundle params = new Bundle();
        // A null or empty token leaves access_token out, so the bundle may hold no keys at all; a
        // blank but non-empty token such as " " is still sent.
        if (pToken != null && !"".equals(pToken))
            params.putString("access_token", pToken);

        return factoryInstance.createAPI(GetBaseURLRequest.class, params);
    }

    public static Bundle getGroovesharkRealURL(String pURL) {

        Bundle params = new Bundle();
        // The URL is stored under the key "srouce" exactly as written; changing that key changes
        // what the request carries.
        params.putString("srouce", pURL);

        return factoryInstance.createAPI(GetGroovesharkRealURLRequest.class, params);
    }

    /**
     * Asks for OAuth details for one network, using the usual trio plus network as a top-level
     * key.
     */
    public static Bundle getOAuthInformationRequest(String pToken, String pLanguageKey, String pNetwork) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);
        params.putString("network", pNetwork);

        return factoryInstance.createAPI(GetOAuthInformationRequest.class, params);
    }

    /**
     * The user id, token and secret go in as top-level keys; the secret's key is
     * oauth_token_secret, not the parameter's name.
     */
    public static Bundle getStoreOAuthCredentialsRequest(String pToken, String pLanguageKey, String pNetwork, String user_id, String oauth_token, String oauth_secret) {

        Bundle params = new Bundle();
        params.putString("access_token", pToken);
        params.putLong("ts", System.currentTimeMillis());
        params.putString("locale", pLanguageKey);
        params.putString("network", pNetwork);
        params.putString("user_id", user_id);
        params.putString("oauth_token", oauth_token);
        params.putString("oauth_token_secret", oauth_secret);

        return factoryInstance.createAPI(StoreOAuthCredentialsRequest.class, params);
    }

    // CONVERTER
    public static List<BasicNameValuePair> paramsToList(Bundle params) {

        // The bundle's size is an upper bound for the capacity, since null values are skipped and
        // never added.
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
        // Order follows the Bundle's key set, which is not tied to insertion order, so callers
        // must not rely on parameter order.
        for (String key : params.keySet()) {
            Object value = params.get(key);

            // Skip null values
            if (value != null) {
                // toString turns non-string values into text: int 5 becomes "5", a long ts its
                // decimal digits, and boolean true becomes "true".
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }
        // An empty bundle gives an empty list, while a null bundle throws on size();
        // attachUriWithQuery checks for null before calling.
        return formList;
    }
}
