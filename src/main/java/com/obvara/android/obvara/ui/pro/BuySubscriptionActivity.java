package com.obvara.android.obvara.ui.pro;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.http.UriBuilder;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.WebViewPostActivity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BuySubscriptionActivity extends WebViewPostActivity {
    private final String TS = "ts";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String DATA = "data";
    private static final String ORG_ID = "orgId";
    private static final String LOCALE = "locale";
    private final String SOURCE = "source";
    private final String PLATFORM = "platform";
    private GroupsDAO groupsDAO;
    private String buySubscriptionCallbackURL = "evp://buy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupsDAO = new GroupsDAO(this);
        findViewById(R.id.action_text).setVisibility(View.GONE);
        findViewById(R.id.topBar).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    @Override
    public String getCallBackUrl() {
        return buySubscriptionCallbackURL;
    }

    @Override
    protected void doRequest(WebView webView) {
        JSONObject data = new JSONObject();
        try {
            // ts is the current time in epoch milliseconds; if put throws, the body is still sent,
            // with data as an empty JSON object.
            data.put(TS, Calendar.getInstance().getTimeInMillis());
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        Uri uri = Uri.parse(UriBuilder.getBuySubscriptionEndpoint());
        String accessToken = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getAccessToken();
        // The organization ID comes from the first group returned by getOwnDefaultGroups, so that
        // list needs at least one entry.
        String orgId = ((Group) groupsDAO.getOwnDefaultGroups().get(0)).getOrganizationID();
        // Pairs are joined as key=value with & in a fixed order, for example
        // access_token=T&locale=en_US&data={"ts":123}&platform=android&source=v3&orgId=O.
        String payload = ACCESS_TOKEN + "=" + accessToken + "&" + LOCALE
                + "=" + Locale.getDefault().toString() + "&" + DATA
                + "=" + data.toString() + "&"+PLATFORM+"=android&"+SOURCE+"=v3&"
                + ORG_ID + "="+orgId;
        try {
            // postUrl sends the UTF-8 bytes as the POST body; if UTF-8 encoding fails, no page is
            // loaded and only the exception is reported.
            webView.postUrl(uri.toString(), payload.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    protected void handleCallBackUrlLoading(String url) {
        Log.i("OBVARA ANDROID ", "");
        finish();
    }

    @Override
    public String getScreenName() {
        return "buy_subscription";
    }
}
