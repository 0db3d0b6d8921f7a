/*
 * Keeps the signed-in user's session data in a preferences store named ObvaraAuthentication and
 * mirrors the profile in an in-memory User. Plain values such as user ID, device ID, debug flag
 * and swipe-hint count go straight to preferences. The access token passes through the overridable
 * saveString and getString, so a subclass can change how it is stored. User is filled from
 * preferences once when the manager is built, and most of its setters then update memory and
 * preferences together. removeAllInformation clears the store, resets User and removes push
 * notifications. Login state is derived from a non-empty token plus a non-empty email.
 */
package com.obvara.android.obvara.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.helpers.AppHelper;
import com.obvara.android.obvara.preferences.SharedPreferencesEditor;
import com.obvara.android.obvara.pusher.PusherImpl;
import com.obvara.android.obvara.ui.pro.BuySubscriptionActivity;

import java.util.Locale;

public class BasicAuthenticationManager implements AuthenticationManager{
    /**
     * Singleton for direct use of this class; it is separate from the subclass's own instance
     * field, so the two getInstance methods return different objects.
     */
    private static volatile BasicAuthenticationManager instance;

    private static final String SHARED_PREFRERENCE_KEY  = "ObvaraAuthentication";
    protected static final String KEY_USER_ID           = "k7";
    protected static final String KEY_USER_FIRST_NAME   = "k2";
    protected static final String KEY_USER_LAST_NAME    = "k3";
    protected static final String KEY_USER_EMAIL        = "k4";
    protected static final String KEY_USER_VERIFIED_EMAIL = "k6";
    protected static final String KEY_ACCESS_TOKEN      = "k1";
    protected static final String KEY_DEVICE_ID         = "k5";
    protected static final String KEY_USER_AVATAR       = "user_avatar";
    protected static final String KEY_POST_NOTIFICATIONS= "post_notifications";
    protected static final String KEY_USER_IN_DEBUG     = "k9";
    protected static final String KEY_USER_POST_HINT_COUNT = "k10";

    private Context             context;
    private final User user;

    /**
     * Backing store for every persisted value here, shared with subclasses and with the inner User
     * class.
     */
    protected SharedPreferencesEditor userSharedPreferences;

    protected BasicAuthenticationManager(Context context) {
        this.context = context;
        // The preferences editor must exist before User is built, because User's constructor reads
        // from it.
        this.userSharedPreferences = new SharedPreferencesEditor(context, SHARED_PREFRERENCE_KEY);
        this.user = new User();
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the context from the
     * first call is kept as given and later contexts are ignored.
     */
    public static BasicAuthenticationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BasicAuthenticationManager.class) {
                if (instance == null) {
                    instance = new BasicAuthenticationManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void removeAllInformation() {
        // Marks the next start as a first start-up through AppHelper.
        AppHelper.getInstance(context).setFirstStartUpFlag(true);
        // Clearing the store drops the token, so hasValidAccessToken returns false from here on.
        this.userSharedPreferences.clear();
        // User's cached fields are reset by hand because clearing preferences does not touch them;
        // without this, getUser would still return the old profile.
        this.user.id = null;
        this.user.name = null;
        this.user.lastName = null;
        this.user.email = null;
        this.user.avatar = null;
        this.user.verifiedUser = false;
        this.user.notificationsEnabled = User.NOTIFICATIONS_DEFAULT_VALUE;
        PusherImpl.getInstance(context).removeNotifications();
        PusherImpl.getInstance(context).removeChannel();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Both conditions are needed: a token without a saved email, or an email with an empty
        // token, counts as logged out.
        return hasValidAccessToken() && this.user.hasValidEMail();
    }

    @Override
    public String getUserID() {
        // Reads preferences rather than the cached User id, so it reflects saveUserID, which does
        // not update the User object.
        return userSharedPreferences.valueForKey(KEY_USER_ID);
    }

    @Override
    public void saveUserID(String userId) {
        userSharedPreferences.setValueForKey(KEY_USER_ID, userId);
    }

    @Override
    public void saveAccessToken(String authToken) {
        // Goes through saveString, unlike the other setters, so a subclass override applies to the
        // token.
        saveString(KEY_ACCESS_TOKEN, authToken);
    }

    @Override
    public String getAccessToken() {
        return getString(KEY_ACCESS_TOKEN);
    }

    /**
     * Stores a value as given. Subclasses may override this and getString to change how a value is
     * kept.
     */
    protected void saveString(String key, String value) {
        userSharedPreferences.setValueForKey(key, value);
    }

    protected String getString(String key) {
        return userSharedPreferences.valueForKey(key);
    }

    @Override
    public boolean hasValidAccessToken() {
        String accessToken = getAccessToken();
        // A null or empty token counts as missing; the value comes through getAccessToken, so any
        // subclass decoding happens first.
        return accessToken != null && accessToken.length() > 0;
    }

    @Override
    public void saveDeviceId(Long deviceId) {
        // deviceId must not be null, since it is unboxed here.
        this.userSharedPreferences.setValueForKey(KEY_DEVICE_ID, deviceId.longValue());
    }

    @Override
    public Long getDeviceId() {
        // Returns 0 when no device ID has been saved.
        return this.userSharedPreferences.valueForKey(KEY_DEVICE_ID, 0L);
    }

    @Override
    public User getUser() {
        return this.user;
    }

    @Override
    public void startBuySubscriptionActivity(Context context) {
        // The Activity is started from the caller's context, not the stored one.
        Intent intent = new Intent();
        intent.setClass(context, BuySubscriptionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setUserInDebug(boolean status) {
        this.userSharedPreferences.setValueForKey(KEY_USER_IN_DEBUG, status);
    }

    @Override
    public boolean isUserInDebug() {
        return this.userSharedPreferences.valueForKey(KEY_USER_IN_DEBUG, false);
    }

    @Override
    public long getUserSwipeHintCount() {
        return this.userSharedPreferences.valueForKey(KEY_USER_POST_HINT_COUNT, 0L);
    }

    @Override
    public void setUserSwipeHintCount(long count) {
        userSharedPreferences.setValueForKey(KEY_USER_POST_HINT_COUNT, count);
    }

    @Override
    public Bundle cancelSubscription() {
        String accessToken = getAccessToken();
        // The request carries the default locale as a string, for example en_US, and the current
        // profile's organization ID, but no user ID.
        String currentLocale = Locale.getDefault().toString();
        String organizationId = UserProfileManager.getInstance(context).getCurrentProfile().getOrganizationID();
        
        return RequestsHelper.cancelSubscriptionRequest(accessToken, organizationId, currentLocale);

    }


    /**
     * Non-static inner class so it can read and write the outer manager's preferences; only the
     * manager can create it, through the private constructor.
     */
    public class User {
        private String id;
        private String name;
        private String lastName;
        private String email;
        private String avatar;

        /**
         * Applies both when no notification setting was ever saved and after removeAllInformation
         * resets it.
         */
        public static final boolean NOTIFICATIONS_DEFAULT_VALUE = false;
        private boolean notificationsEnabled;
        private boolean verifiedUser;
        /**
         * Fields are loaded once here. After that they change through this class's setters, each
         * of which also writes the value to preferences, and are reset by removeAllInformation.
         */
        private User() {
            this.id = userSharedPreferences.valueForKey(KEY_USER_ID);
            this.email = userSharedPreferences.valueForKey(KEY_USER_EMAIL);
            this.avatar = userSharedPreferences.valueForKey(KEY_USER_AVATAR);
            this.name = userSharedPreferences.valueForKey(KEY_USER_FIRST_NAME);
            this.lastName = userSharedPreferences.valueForKey(KEY_USER_LAST_NAME);
            this.verifiedUser = userSharedPreferences.valueForKey(KEY_USER_VERIFIED_EMAIL, false);
            this.notificationsEnabled = userSharedPreferences.valueForKey(KEY_POST_NOTIFICATIONS, NOTIFICATIONS_DEFAULT_VALUE);
        }

        public String getId() {
            return id;
        }

        /**
         * Changes only the cached id; preferences keep the value written by saveUserID.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getLastName() {
            return lastName;
        }

        public String getDisplayName() {
            // Joins first and last name with one space; a missing part appears as the text null,
            // for example "first null".
            return name +" " +  lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getAvatar() {
            return this.avatar;
        }

        public void setNotificationsEnabled(boolean status) {
            this.notificationsEnabled = status;
            userSharedPreferences.setValueForKey(KEY_POST_NOTIFICATIONS, status);
        }

        public boolean isNotificationsEnabled() {
            return notificationsEnabled;
        }

        public void setAvatar(String avatarUrl) {
            this.avatar = avatarUrl;
            userSharedPreferences.setValueForKey(KEY_USER_AVATAR, this.avatar);
        }

        public void saveUserFirstName(String name) {
            this.name = name;
            userSharedPreferences.setValueForKey(KEY_USER_FIRST_NAME, this.name);
        }

        public void saveUserFamilyName(String lastName) {
            this.lastName = lastName;
            userSharedPreferences.setValueForKey(KEY_USER_LAST_NAME, this.lastName);
        }

        public void saveUserEMail(String email) {
            this.email = email;
            userSharedPreferences.setValueForKey(KEY_USER_EMAIL, this.email);
        }

        public boolean hasValidEMail() {
            // Any non-empty string passes; the address format is not checked.
            return this.email != null && this.email.length() > 0;
        }

        public void saveUserVerified(boolean isVerified) {
            this.verifiedUser = isVerified;
            userSharedPreferences.setValueForKey(KEY_USER_VERIFIED_EMAIL, this.verifiedUser);
        }

        public boolean isUserVerified() {
            return verifiedUser;
        }

        @Override
        public String toString() {
            // Each non-null field adds a label, its value and a trailing space; avatar gets no
            // trailing space, and the notifications flag is always appended last.
            StringBuilder user = new StringBuilder();
            if (id != null) {
                user.append("Id: ");
                user.append(id);
                user.append(" ");
            }
            if (name != null) {
                user.append("Name: ");
                user.append(name);
                user.append(" ");
            }
            if (lastName != null) {
                user.append("Last Name: ");
                user.append(lastName);
                user.append(" ");
            }
            if (email != null) {
                user.append("Email: ");
                user.append(email);
                user.append(" ");
            }
            if (avatar != null) {
                user.append("Avatar: ");
                user.append(avatar);
            }
            user.append("Notifications enabled: ");
            user.append(notificationsEnabled);
            return user.toString();
        }
    }
}
