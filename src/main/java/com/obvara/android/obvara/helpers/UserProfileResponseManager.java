/*
 * Applies a user profile JSON response to the signed-in user and to the user's own default groups.
 */
package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.authentication.BasicAuthenticationManager;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.model.Group;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileResponseManager {
    private final Context mContext;

    public UserProfileResponseManager(final Context context) {
        mContext = context;
    }

    /**
     * The four profile keys are read with getString, so if any is missing the JSONException is
     * logged and nothing at all is updated.
     */
    public void handleUserProfileInformation(final JSONObject jsonObject) {
        try {
            String userName = jsonObject.getString(UserProfile.USER_NAME);
            String userSurname = jsonObject.getString(UserProfile.USER_SURNAME);
            String userEmail = jsonObject.getString(UserProfile.USER_EMAIL);
            String userAvatar = jsonObject.getString(UserProfile.USER_AVATAR);
            // A missing "keepme_updated" key reads as false.
            boolean keepMeUpdated = jsonObject.optBoolean(UserProfile.KEEP_ME_UPDATED);

            final BasicAuthenticationManager.User user = AuthenticationManagerFactory
                    .getAuthenticationManager(mContext)
                    .getUser();

            // Empty values leave the stored user fields unchanged rather than clearing them.
            if (!TextUtils.isEmpty(userName)) {
                user.saveUserFirstName(userName);
            }
            if (!TextUtils.isEmpty(userSurname)) {
                user.saveUserFamilyName(userSurname);
            }
            if (!TextUtils.isEmpty(userEmail)) {
                user.saveUserEMail(userEmail);
            }
            if (!TextUtils.isEmpty(userAvatar)) {
                user.setAvatar(userAvatar);
            }

            final GroupsDAO groupsDAO = new GroupsDAO(mContext);
            // The flag is set on each group returned by getOwnDefaultGroups; no other group is
            // touched.
            final List<Group> groups = groupsDAO.getOwnDefaultGroups();
            for (Group group : groups) {
                group.setKeepMeUpdated(keepMeUpdated);
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * JSON keys read from the profile response; the first four are required by getString.
     */
    public interface UserProfile {
        String USER_NAME = "user_name";
        String USER_SURNAME = "user_surname";
        String USER_EMAIL = "user_email";
        String USER_AVATAR = "user_avatar";
        String KEEP_ME_UPDATED = "keepme_updated";
    }
}
