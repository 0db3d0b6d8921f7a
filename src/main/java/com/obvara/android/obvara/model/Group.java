/*
 * Holds one group's settings, counters and permission flags, and persists most of them in a
 * preferences store named after the group's ID. The constructor opens that store, and init then
 * loads every persisted field with a fallback default. From then on, reads come from memory, and
 * each persisting setter updates its field and writes the same key back. Name, email, image,
 * owner, organization and the default-group flag are in-memory fields only; they are never stored
 * here and must be set by the caller after construction. delete clears the store.
 */
package com.obvara.android.obvara.model;

import android.content.Context;

import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.preferences.SharedPreferencesEditor;

public class Group {

    private final String groupID;

    private String groupName;

    private Organization organization;

    private String ownerID;

    private String profileImageURL;

    private String groupEmail;

    private boolean isDefaultGroup;

    private boolean isLongTweetsEnabled;

    private float photoQuality;

    private boolean isUsingGooglePlus;

    private boolean isUsingPinterest;

    private boolean useShortUrl;

    private String postButtonDefaultAction;

    private long changeTime;

    private int scheduledCount;

    private int scheduledLimit;

    private int groupPostsCount;

    private boolean canSchedule;

    private boolean canPost;

    private boolean canAddChannel;

    private boolean canChangeGroupPreferences;

    private boolean keepMeUpdated;

    /**
     * Preference keys for the counters and permission flags. The other persisted settings use
     * string literals written both in init and in their setters, so renaming one of those keys
     * means changing it in both places.
     */
    private final String CAN_POST = "can_post";

    private final String CHANGE_TIME = "change_time";

    private final String CAN_SCHEDULE = "can_schedule";

    private final String SCHEDULED_COUNT = "scheduled_count";

    private final String SCHEDULED_LIMIT = "scheduled_limit";

    private final String CAN_ADD_CHANNEL = "can_add_channel";

    private final String GROUP_POSTS_COUNT = "group_posts_count";

    private final String CAN_CHANGE_GROUP_PREFERENCES = "can_change_group_preferences";

    /**
     * Store for this group alone; it is created once in the constructor and shared by init, every
     * persisting setter and delete.
     */
    private final SharedPreferencesEditor mitoSharedPreferencesEditor;
    private final Context mContext;

    public Group(Context context, String id) {
        groupID = id;
        mContext = context;

        // Each group gets its own store name, so ID "42" reads and writes under "GROUP_42"; the
        // application context is passed rather than the given context.
        mitoSharedPreferencesEditor = new SharedPreferencesEditor(
                context.getApplicationContext(), "GROUP_" + groupID);
        // init must run after the store is assigned, because every field it loads comes from that
        // store.
        init();
    }

    /**
     * Loads each persisted field, handing the second argument to the store as its default. A new
     * group therefore starts with a scheduled limit of 10, photo quality 1, keep-me-updated and
     * long tweets on, post button action "ask", and every other flag false and every counter 0.
     */
    private void init() {
        canPost = mitoSharedPreferencesEditor.valueForKey(CAN_POST, false);
        changeTime = mitoSharedPreferencesEditor.valueForKey(CHANGE_TIME, 0l);
        canSchedule = mitoSharedPreferencesEditor.valueForKey(CAN_SCHEDULE, false);
        scheduledCount = mitoSharedPreferencesEditor.valueForKey(SCHEDULED_COUNT, 0);
        scheduledLimit = mitoSharedPreferencesEditor.valueForKey(SCHEDULED_LIMIT, 10);
        canAddChannel = mitoSharedPreferencesEditor.valueForKey(CAN_ADD_CHANNEL, false);
        groupPostsCount = mitoSharedPreferencesEditor.valueForKey(GROUP_POSTS_COUNT, 0);
        canChangeGroupPreferences = mitoSharedPreferencesEditor.valueForKey(CAN_CHANGE_GROUP_PREFERENCES, false);

        // Photo quality, integration, update, URL, tweet and post-button settings are stored under
        // the literal keys below, which the matching setters reuse.
        photoQuality = mitoSharedPreferencesEditor.valueForKey("cam_quality", 1f);
        isUsingGooglePlus = mitoSharedPreferencesEditor.valueForKey("gp_integrate", false);
        isUsingPinterest = mitoSharedPreferencesEditor.valueForKey("pi_integrate", false);
        keepMeUpdated = mitoSharedPreferencesEditor.valueForKey("keepme_updated", true);
        useShortUrl = mitoSharedPreferencesEditor.valueForKey("use_short_urls", false);
        isLongTweetsEnabled = mitoSharedPreferencesEditor.valueForKey("use_long_tweets", true);
        postButtonDefaultAction = mitoSharedPreferencesEditor.valueForKey("post_button_action", "ask");
    }

    /**
     * Clears the stored values for this group only; the in-memory fields keep their current values
     * until a new Group is built for the same ID.
     */
    public void delete() {
        mitoSharedPreferencesEditor.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Two groups are equal when their IDs are equal, whatever their other fields hold.
        return getGroupID().equals(((Group) o).getGroupID());
    }

    public String getGroupID() {
        return groupID;
    }

    /**
     * Requires setOrganization to have been called first, because the constructor does not set the
     * organization.
     */
    public String getOrganizationID() {
        return organization.getId();
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    /**
     * Compares the owner set through setOwnerID with the user ID that the authentication manager
     * for this context reports; ownerID starts unset, so setOwnerID must be called first.
     */
    public boolean itsMine() {
        String myUserID = AuthenticationManagerFactory.getAuthenticationManager(mContext).getUserID();
        return ownerID.equals(myUserID);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupEmail() {
        return groupEmail;
    }

    public void setGroupEmail(String groupEmail) {
        this.groupEmail = groupEmail;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    /**
     * Like getOrganizationID, this needs setOrganization to have been called first.
     */
    public String getOrganizationName() {
        return organization.getName();
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public Organization getOrganization() {
        return organization;
    }

    public boolean isADefaultGroup() {
        return isDefaultGroup;
    }

    public void setAsDefaultGroup(boolean isDefaultGroup) {
        this.isDefaultGroup = isDefaultGroup;
    }

    public boolean canSchedule() {
        return canSchedule;
    }

    public void setCanSchedule(boolean canSchedule) {
        this.canSchedule = canSchedule;
        // The field and the store are updated in the same call, so a Group built later for this ID
        // starts with this value; the other persisting setters follow the same pattern.
        mitoSharedPreferencesEditor.setValueForKey(CAN_SCHEDULE, canSchedule);
    }

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
        mitoSharedPreferencesEditor.setValueForKey(CHANGE_TIME, changeTime);
    }

    public int getScheduledCount() {
        return scheduledCount;
    }

    public void setScheduledCount(int scheduledCount) {
        this.scheduledCount = scheduledCount;
        mitoSharedPreferencesEditor.setValueForKey(SCHEDULED_COUNT, scheduledCount);
    }

    public int getScheduledLimit() {
        return scheduledLimit;
    }

    public void setScheduledLimit(int scheduledLimit) {
        this.scheduledLimit = scheduledLimit;
        mitoSharedPreferencesEditor.setValueForKey(SCHEDULED_LIMIT, scheduledLimit);
    }

    public boolean isUseShortURLEnabled() {
        return useShortUrl;
    }

    public void setUseShortURL(boolean useShortUrl) {
        this.useShortUrl = useShortUrl;
        mitoSharedPreferencesEditor.setValueForKey("use_short_urls", useShortUrl);
    }

    public boolean isLongTweetsEnabled() {
        return isLongTweetsEnabled;
    }

    public void setLongTweets(boolean isLongTweetsEnabled) {
        this.isLongTweetsEnabled = isLongTweetsEnabled;
        mitoSharedPreferencesEditor.setValueForKey("use_long_tweets", isLongTweetsEnabled);
    }

    public boolean isKeepMeUpdatedEnabled() {
        return keepMeUpdated;
    }

    public void setKeepMeUpdated(boolean updatedAccessToken) {
        this.keepMeUpdated = updatedAccessToken;
        mitoSharedPreferencesEditor.setValueForKey("keepme_updated", updatedAccessToken);
    }
    //////////////////////////          Photo and integrations          //////////////////////////

    public void setPhotoQualityKey(float photoQuality) {
        this.photoQuality = photoQuality;
        mitoSharedPreferencesEditor.setValueForKey("cam_quality", photoQuality);
    }

    public float getPhotoQualityKey() {
        return photoQuality;
    }

    public boolean isUsingGooglePlus() {
        return isUsingGooglePlus;
    }

    public void setUseGooglePlus(boolean isUsingGooglePlus) {
        this.isUsingGooglePlus = isUsingGooglePlus;
        mitoSharedPreferencesEditor.setValueForKey("gp_integrate", isUsingGooglePlus);
    }

    public boolean isUsingPinterest() {
        return isUsingPinterest;
    }

    public void setUsePinterest(boolean isUsingPinterest) {
        this.isUsingPinterest = isUsingPinterest;
        mitoSharedPreferencesEditor.setValueForKey("pi_integrate", isUsingPinterest);
    }

    public void setPostButtonDefaultAction(String postButtonDefaultAction) {
        this.postButtonDefaultAction = postButtonDefaultAction;
        mitoSharedPreferencesEditor.setValueForKey("post_button_action", this.postButtonDefaultAction);
    }

    public String getPostButtonDefaultAction() {
        return postButtonDefaultAction;
    }

    /////////////////////////         Caps management         ///////////////////////////////

    public void setCanPost(boolean canPost) {
        this.canPost = canPost;
        mitoSharedPreferencesEditor.setValueForKey(CAN_POST, canPost);
    }

    public boolean canPost() {
        return canPost;
    }

    public void setCanAddChannelToGroup(boolean canAddChannel) {
        this.canAddChannel = canAddChannel;
        mitoSharedPreferencesEditor.setValueForKey(CAN_ADD_CHANNEL, canAddChannel);
    }

    public boolean canAddChannelToGroup() {
        return canAddChannel;
    }

    public void setCanChangeGroupPreferences(boolean canChangeGroupPreferences) {
        this.canChangeGroupPreferences = canChangeGroupPreferences;
        mitoSharedPreferencesEditor.setValueForKey(CAN_CHANGE_GROUP_PREFERENCES, canChangeGroupPreferences);
    }

    public boolean canChangeGroupPreferences() {
        return canChangeGroupPreferences;
    }

    /**
     * Adds one and writes the new total back, so a count of 3 becomes 4 both in memory and in the
     * store.
     */
    public void incrementPostCount() {
        groupPostsCount ++;
        mitoSharedPreferencesEditor.setValueForKey(GROUP_POSTS_COUNT, groupPostsCount);
    }

    /**
     * Resets the counter to 0 in memory and in the store.
     */
    public void restartPostCount() {
        groupPostsCount = 0;
        mitoSharedPreferencesEditor.setValueForKey(GROUP_POSTS_COUNT, 0);
    }

    public int getGroupPostsCount() {
        return groupPostsCount;
    }

}
