package com.obvara.android.obvara.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.ObvaraContentProvider;
import com.obvara.android.obvara.model.Group;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores groups in the content provider, keyed by group_id, and keeps the active group ID in the
 * "user" preferences. Each row points to an organization by organization_id.
 */
public class GroupsDAO extends MitoBaseDAO{
    
    private final OrganizationsDAO organizationsDAO;
    
    public GroupsDAO(Context context) {
      super(context);
      // Used by groupFromCursor to attach the organization to every group read.
      organizationsDAO = new OrganizationsDAO(context);
    }

    
    public Uri GROUPS_URI = Uri.parse(ObvaraContentProvider.CONTENT_URI + "/1");
    
    //Public constants for accessing user preferences.
    public final String ACTIVE_GROUP = "active_group";
    
    /**
     * Checks for the group with a group_id-only projection, then updates the matching rows or
     * inserts a new one.
     */
    public void createOrUpdateGroup(Group group) {
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(GROUPS_URI, new String[]{"group_id"},
                    "group_id=?",
                    new String[]{group.getGroupID()}, null);
            
            // moveToFirst is false on an empty result, which means the group is new.
            if (cursor.moveToFirst()) { //this group already exists, update it
                updateGroup(group);
            } else  { //this group does not exist yet, create it.
                createGroup(group);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void createGroup(Group group) {
        this.mContext.getContentResolver().insert(GROUPS_URI, getValues(group));
    }
    
    /**
     * Affects every row with this group_id. If none exist, nothing is written.
     */
    public void updateGroup(Group group) {
        this.mContext.getContentResolver().update(GROUPS_URI, getValues(group),
                "group_id=?", new String[]{group.getGroupID()});
    }
    
    /**
     * Clears the active group preference first, so getActiveGroupID stops returning this group's
     * ID.
     */
    public void deleteGroup(Group group) {
        //If we're deleting the current active group then we need to reset the active group value.
        String activeGroupID = this.getActiveGroupID();
        // The preference may be unset, so it can be null.
        if (activeGroupID != null && (activeGroupID.equals(group.getGroupID()))) {
            mitoUserPreferencesDatabase.removeValueForKey(ACTIVE_GROUP);
        }
        group.delete();
        this.mContext.getContentResolver().delete(GROUPS_URI,
                "group_id=?",
                new String[]{group.getGroupID()});
    }
    
    public List<Group> getAllGroups() {
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(GROUPS_URI, null,
                    null, null, "organization_id, is_default desc");
            
            // An empty result gives an empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    Group group = groupFromCursor(cursor);
                    groups.add(group);
                    
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return groups;
    }
    
    /**
     * Returns null when no row matches. If several rows share the ID, the first one is used.
     */
    public Group getGroupByID(String id) {
        Cursor cursor = null;
        Group group = null;
        try {
            cursor = this.mContext.getContentResolver().query(GROUPS_URI, null,
                    "group_id=?", new String[]{id}, null);
            
            if (cursor.moveToFirst()) { //The group exists, we'll use it.
                group = groupFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }
    
    /**
     * Returns the active group as configured in shared preferences([group id]),
     * or null if it's not set.
     */
    public Group getActiveGroup() {
        Group group = null;
        String groupId = this.getActiveGroupID();
        if (groupId != null) {
            group = this.getGroupByID(groupId);
        }
        return group;
    }
    
    /**
     * Returns the ID of the active group as configured in shared preferences([group id]),
     * or null if it's not set.
     */
    public String getActiveGroupID() {
        return this.mitoUserPreferencesDatabase.valueForKey(ACTIVE_GROUP, null);
    }
    
    /**
     * Saves the active group ID to the user preferences.
     */
    public void setActiveGroup(String groupId) {
        mitoUserPreferencesDatabase.setValueForKey(ACTIVE_GROUP, groupId);
    }
    
    /**
     * groupID must exist. If it doesn't, getGroupByID returns null and this line throws a
     * NullPointerException.
     */
    public void updateChangeTime(String groupID) {
        Group group = getGroupByID(groupID);
        group.setChangeTime(new Date().getTime());
        updateGroup(group);
    }
    
    /**
     * Creates a Group object given a cursor that's been moved to a particular row.
     */
    private Group groupFromCursor(Cursor cursor){
        Group group = new Group(this.mContext, cursor.getString(cursor.getColumnIndex("group_id")));
        group.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
        group.setGroupEmail(cursor.getString(cursor.getColumnIndex("email")));
        // Only the stored value 1 reads as true. Any other value reads as false.
        group.setAsDefaultGroup(cursor.getInt(cursor.getColumnIndex("is_default")) == 1 ? true : false);
        group.setProfileImageURL(cursor.getString(cursor.getColumnIndex("profile_image_url")));
        group.setOwnerID(cursor.getString(cursor.getColumnIndex("owner_id")));
        
        String organizationId = cursor.getString(cursor.getColumnIndex("organization_id"));
        group.setOrganization(organizationsDAO.getOrganizationById(organizationId));
        
        group.setChangeTime(group.getChangeTime());
        return group;
    }
    
    /**
     * Returns the ContentValues objects for insertion or update of objects to/from the provider.
     */
    private ContentValues getValues(Group group) {
        ContentValues values = new ContentValues();
        values.put("group_id", group.getGroupID());
        values.put("organization_id", group.getOrganizationID());
        values.put("name",  group.getGroupName());
        values.put("email", group.getGroupEmail());
        values.put("is_default", (group.isADefaultGroup() ? 1 : 0));
        values.put("profile_image_url", group.getProfileImageURL());
        values.put("owner_id", group.getOwnerID());
        return values;
    }
    
    /**
     * Returns the default group for a organization id.
     */
    public Group getDefaultGroup(String organizationId) {
        Cursor cursor = null;
        Group group = null;
        try {
            cursor = this.mContext.getContentResolver().query(GROUPS_URI, null,
                    "organization_id=? and is_default=?",
                    new String[]{organizationId, "1"}, null);
            
            if (cursor.moveToFirst()) { //The group exists, we'll use it.
                group = groupFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }
    
    /**
     * Returns a list of all default groups owned by the current user.
     */
    public List<Group> getOwnDefaultGroups() {
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = null;
        try {
            // The owner is the currently authenticated user, so results change when the signed-in
            // user changes.
            String ownerGuid = AuthenticationManagerFactory.getAuthenticationManager(this.mContext).getUserID();
            cursor = this.mContext.getContentResolver().query(GROUPS_URI, null,
                    "owner_id=? and is_default=?",
                    new String[]{ownerGuid, "1"}, null);            
            if (cursor.moveToFirst()) {
                do {
                    groups.add(groupFromCursor(cursor));
                    
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }
    
    /**
     * Returns a list of all default groups, regardless of owner.
     */
    public List<Group> getAllDefaultGroups() {
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(GROUPS_URI, null,
                    "is_default=?",
                    new String[]{"1"}, null);
            
            if (cursor.moveToFirst()) {
                do {
                    groups.add(groupFromCursor(cursor));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Deletes every stored group that groupsToKeep does not contain, compared with List.contains
     * and therefore Group.equals. An empty groupsToKeep deletes all groups. Each deletion goes
     * through deleteGroup, so a removed active group also clears the preference.
     */
    public void deleteMissingGroups(List<Group> groupsToKeep) {
        List<Group> groupsToDelete = new ArrayList<Group>();
        final List<Group> allGroups = getAllGroups();
        
        for (Group group : allGroups) {
            if (!groupsToKeep.contains(group)) {
                groupsToDelete.add(group);
            }
        }
        
        for (Group group : groupsToDelete) {
            this.deleteGroup(group);
        }
    }
}
