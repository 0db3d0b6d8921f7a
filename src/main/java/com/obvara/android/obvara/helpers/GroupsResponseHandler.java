/*
 * Turns a server response holding a "groups" array into stored organizations, groups, social
 * accounts and group preferences, and picks which group becomes active. handleGroupsArrayResponse
 * walks the array and, for each group, saves its organization and the group through the DAOs,
 * passes any "networks" object to handleGroupAccounts, and saves any preferences array through
 * GroupPreferencesManager. A group is made active when its ID matches the stored active ID, or
 * when none is stored and it is a default group owned by the current user. After the loop, the
 * groups that parsed without error are handed to groupsDAO.deleteMissingGroups.
 */
package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.OrganizationsDAO;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.Organization;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.MitoPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsResponseHandler {

    public static final String GROUPS = "groups";
    private final Context mContext;
    private final OrganizationsDAO organizationsDAO;
    private final GroupsDAO groupsDAO;
    private final SocialAccountsDAO accountsDAO;

    /**
     * All three DAOs are built once here from the same context and reused for every group and
     * account in every response this handler processes.
     */
    public GroupsResponseHandler(final Context context) {
        mContext = context;
        groupsDAO = new GroupsDAO(mContext);
        organizationsDAO = new OrganizationsDAO(mContext);
        accountsDAO = new SocialAccountsDAO(mContext);
    }

    /**
     * Returns true only if at least one group in the array became the active group; a missing
     * "groups" key, an empty or non-array value, or no matching group all give false.
     */
    public boolean handleGroupsArrayResponse(final JSONObject jsonObject) {
        boolean activeGroupFound = false;
        // Without a "groups" key nothing is read, saved or deleted, and the method falls through
        // to return false.
        if (jsonObject.has(GROUPS)) {
            // optJSONArray gives null when the value is absent or not an array, which sends
            // control to the else branch below.
            final JSONArray groups = jsonObject.optJSONArray(GROUPS);

            final List<Group> groupList = new ArrayList<>();
            if (groups != null && groups.length() != 0) {
                for (int i = 0; i < groups.length(); ++i) {
                    // Each group has its own try, so one malformed entry is logged and skipped
                    // while the remaining entries are still processed.
                    try {
                        final JSONObject jsonGroup = groups.getJSONObject(i);

                        // The opt getters yield an empty string when a key is missing, so these
                        // fields never stop parsing; getJSONObject and getBoolean further down
                        // throw instead.
                        final String groupId = jsonGroup.optString(GroupDetailI.ID);
                        final String name = jsonGroup.optString(GroupDetailI.NAME);
                        final String email = jsonGroup.optString(GroupDetailI.EMAIL);
                        final String avatar = jsonGroup.optString(GroupDetailI.AVATAR);
                        final JSONObject jsonGroupOrganization = jsonGroup.getJSONObject(GroupDetailI.ORGANIZATION);
                        final String organizationId = jsonGroupOrganization.optString(OrganizationDetailI.ID);
                        final String organizationName = jsonGroupOrganization.optString(OrganizationDetailI.NAME);
                        final String organizationOwnerId = jsonGroupOrganization.optString(OrganizationDetailI.OWNER);
                        // Ownership is a plain string match, e.g. owner "17" and current user ID
                        // "17" gives true; a missing owner becomes "" and so matches only an empty
                        // user ID.
                        final boolean organizationIsMine = organizationOwnerId.equals(
                                AuthenticationManagerFactory.getAuthenticationManager(mContext)
                                        .getUserID()
                        );
                        // A missing or non-object "billing_plan" throws here, so the organization
                        // is not saved and the whole group is skipped.
                        final JSONObject billingPlan = jsonGroupOrganization.getJSONObject(OrganizationDetailI.BILLING_PLAN);

                        final Organization organization = new Organization(
                                organizationId,
                                organizationName,
                                organizationOwnerId,
                                billingPlan,
                                organizationIsMine
                        );

                        // The organization is saved before "actions" and "is_default" are read, so
                        // a group that fails on those later keys still leaves its organization
                        // stored.
                        organizationsDAO.createOrUpdateOrganization(organization);

                        // When these keys are missing the group defaults to false for scheduling
                        // and 0 for both the limit and the count.
                        final boolean canSchedule = jsonGroup.optBoolean(GroupDetailI.CAN_SCHEDULE_POST);
                        final int maxScheduledPost = jsonGroup.optInt(GroupDetailI.MAX_SCHEDULE_POST);
                        final int countScheduledPost = jsonGroup.optInt(GroupDetailI.COUNT_SCHEDULED_POSTS);

                        // "actions" and its three flags and "is_default" are required; if any is
                        // missing or not a boolean, a JSONException skips this group.
                        final JSONObject actionsJSONObject = jsonGroup.getJSONObject(GroupDetailI.ACTIONS);
                        final boolean can_post = actionsJSONObject.getBoolean(ActionsI.CAN_POST);
                        final boolean can_add_channel = actionsJSONObject.getBoolean(ActionsI.CAN_ADD_CHANNEL);
                        final boolean can_change_group_preferences = actionsJSONObject.getBoolean(ActionsI.CAN_CHANGE_PREFERENCES);
                        final boolean isDefault = jsonGroup.getBoolean(GroupDetailI.IS_DEFAULT);
                        final Group group = new Group(mContext, groupId);

                        group.setGroupName(name);
                        group.setGroupEmail(email);
                        group.setOrganization(organization);
                        group.setProfileImageURL(avatar);
                        group.setAsDefaultGroup(isDefault);
                        group.setCanSchedule(canSchedule);
                        group.setScheduledCount(countScheduledPost);
                        group.setScheduledLimit(maxScheduledPost);
                        group.setOwnerID(organizationOwnerId);
                        group.setCanPost(can_post);
                        group.setCanAddChannelToGroup(can_add_channel);
                        group.setCanChangeGroupPreferences(can_change_group_preferences);

                        groupsDAO.createOrUpdateGroup(group);

                        // Only groups that got this far are listed, and this list is what
                        // deleteMissingGroups receives after the loop.
                        groupList.add(group);

                        // Stays null when the group has no "networks" object, and is passed on as
                        // null to createFromAccountList below.
                        List<SocialAccount> createdAccounts = null;
                        if (jsonGroup.has(GroupDetailI.ACCOUNTS)) {
                            final JSONObject networks = jsonGroup.optJSONObject(GroupDetailI.ACCOUNTS);
                            if (networks != null) {
                                createdAccounts = handleGroupAccounts(networks, group);
                            }
                        }

                        // Preferences are optional; without an array here, no preferences are
                        // saved for this group.
                        final JSONArray preferencesJSONArray = jsonGroup.optJSONArray(GroupDetailI.PREFERENCES);
                        if (preferencesJSONArray != null) {
                            final GroupPreferencesManager preferencesManager = new GroupPreferencesManager(mContext, group);
                            preferencesManager.saveGroupPreferences(preferencesJSONArray);
                        }

                        // Read again for each group, after any setActiveGroup call made for an
                        // earlier group in this loop.
                        String activeGroupID = groupsDAO.getActiveGroupID();

                        // The && terms bind before ||, e.g. stored ID null with a default group of
                        // the user's own gives true, and stored ID "42" with groupId "42" gives
                        // true whatever the default flag.
                        boolean isActiveGroup = activeGroupID == null && group.isADefaultGroup()
                                        && group.itsMine()
                                        || activeGroupID != null && activeGroupID.equals(groupId);
                        if (isActiveGroup) {
                            group.setChangeTime(System.currentTimeMillis());
                            groupsDAO.setActiveGroup(groupId);
                            // Builds the profile from the accounts parsed for this group in this
                            // call, not from accounts stored earlier.
                            UserProfileManager.getInstance(mContext).createFromAccountList(group, createdAccounts);
                            BroadcastSender.redrawDrawerAvatars(mContext);
                            activeGroupFound = true;
                        }
                    } catch (Exception e) {
                        // Also catches runtime errors such as a missing authentication manager,
                        // logging them to Logcat and Crashlytics before the loop moves on to the
                        // next group.
                        Log.e("OBVARA ANDROID ", "Caught Exception", e);
                        Crashlytics.getInstance().core.logException(e);
                    }
                }

                // Runs once after every entry has been tried, with only the groups that parsed
                // fully.
                groupsDAO.deleteMissingGroups(groupList);
            } else {
                // An empty or non-array "groups" value is reported to Crashlytics, and the method
                // returns false before deleteMissingGroups, so stored groups are left as they
                // were.
                String logMessage = "No groups on response: " + jsonObject;
                Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", logMessage);
                return false;
            }
        }

        return activeGroupFound;

    }

    /**
     * Parses the per-kind account arrays of one group and returns every account created; it
     * returns an empty list when no kind has a plugin or the first array lookup fails.
     */
    private List<SocialAccount> handleGroupAccounts(final JSONObject accountsContainer, final Group group) {
        final List<SocialAccount> allAccounts = new ArrayList<>();

        try {
            final List<SocialAccount> socialAccounts = new ArrayList<>();
            final Iterator<String> keys = accountsContainer.keys();
            while (keys.hasNext()) {
                final String accountKindKey = keys.next();

                // Kinds with no plugin are ignored entirely: their accounts are neither created
                // nor passed to logoutMissingAccounts.
                final MitoPlugin mitoPlugin = MitoEngine.getInstance(mContext).getPluginByKind(accountKindKey);
                if (mitoPlugin != null) {
                    // The same list is reused for every kind, so it must be cleared before it
                    // gathers the accounts of the next kind.
                    socialAccounts.clear();
                    // A value under this key that is not an array throws to the outer catch, which
                    // abandons all remaining kinds but keeps the accounts already collected.
                    final JSONArray networkAccounts = accountsContainer.getJSONArray(accountKindKey);
                    for (int i = 0; i < networkAccounts.length(); ++i) {
                        // A bad entry inside one kind's array skips only that entry, so the other
                        // accounts of the same kind are still created.
                        try {
                            final JSONObject networkAccount = networkAccounts.getJSONObject(i);
                            final SocialAccountFactory factory = SocialAccountFactory.createFactory(mContext, accountKindKey);
                            if (factory != null) {
                                List<SocialAccount> accounts = factory.createAccounts(networkAccount, group);
                                if (accounts != null) {
                                    socialAccounts.addAll(accounts);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("OBVARA ANDROID ", "Caught Exception", e);
                            Crashlytics.getInstance().core.logException(e);
                        }
                    }

                    // Copied out before the next kind clears socialAccounts.
                    allAccounts.addAll(socialAccounts);

                    final String groupId = group.getGroupID();
                    // Without a pages plugin, every account created for this kind is passed to
                    // logoutMissingAccounts under the kind key itself.
                    if (!mitoPlugin.hasPagesPlugin()) {
                        accountsDAO.logoutMissingAccounts(accountKindKey, groupId, socialAccounts);
                    } else {
                        final List<SocialAccount> hostAccounts = new ArrayList<>();
                        final List<SocialAccount> pageAccounts = new ArrayList<>();
                        // The factory may return accounts of another kind, e.g. pages, so accounts
                        // whose kind equals the key count as host accounts and all others are
                        // reported under the pages plugin's kind.
                        for (SocialAccount account : socialAccounts) {
                            if (account.getKind().equals(accountKindKey)) {
                                hostAccounts.add(account);
                            } else {
                                pageAccounts.add(account);
                            }
                        }
                        final String pageKind = mitoPlugin.getPagesPlugin().kind();
                        accountsDAO.logoutMissingAccounts(accountKindKey, groupId, hostAccounts);
                        accountsDAO.logoutMissingAccounts(pageKind, groupId, pageAccounts);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return allAccounts;
    }

    /**
     * JSON keys read from each element of the "groups" array; ACCOUNTS names the object that
     * handleGroupAccounts walks.
     */
    public interface GroupDetailI {
        String ID = "id";
        String NAME = "name";
        String EMAIL = "email";
        String AVATAR = "avatar";
        String ORGANIZATION = "organization";
        String CAN_SCHEDULE_POST = "can_schedule_post";
        String MAX_SCHEDULE_POST = "max_schedule_post";
        String COUNT_SCHEDULED_POSTS = "count_schedule_post";
        String ACCOUNTS = "networks";
        String ACTIONS = "actions";
        String PREFERENCES = "preferences";
        String IS_DEFAULT = "is_default";
    }

    /**
     * Keys of the "actions" object; all three must be present booleans for a group to be saved.
     */
    public interface ActionsI {
        String CAN_POST = "can_post";
        String CAN_ADD_CHANNEL = "can_add_channel_to_group";
        String CAN_CHANGE_PREFERENCES = "can_change_group_preferences";
    }

    /**
     * Keys of a group's "organization" object; BILLING_PLAN must hold an object.
     */
    public interface OrganizationDetailI {
        String ID = "id";
        String NAME = "name";
        String OWNER = "owner";
        String BILLING_PLAN = "billing_plan";
    }
}
