/*
 * Defines the session and user-settings contract the app relies on. It covers storing and reading
 * the user ID, access token and device ID, wiping all of it, debug and swipe-hint settings,
 * starting the subscription purchase screen and building a subscription cancellation request.
 */
package com.obvara.android.obvara.authentication;

import android.content.Context;
import android.os.Bundle;

public interface AuthenticationManager {

    void saveUserID(String value);

    String getUserID();

    void saveAccessToken(String value);
    String getAccessToken();
    boolean hasValidAccessToken();
    void saveDeviceId(Long value);
    Long getDeviceId();

    void removeAllInformation();
    boolean isUserLoggedIn();

    void startBuySubscriptionActivity(Context context);

    BasicAuthenticationManager.User getUser();

    void setUserInDebug(boolean status);
    boolean isUserInDebug();

    long getUserSwipeHintCount();
    void setUserSwipeHintCount(long count);

    Bundle cancelSubscription();
}
