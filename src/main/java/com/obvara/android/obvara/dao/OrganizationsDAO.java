/*
 * Stores organizations in the table under ORGANIZATIONS_URI, each row holding the id, owner and
 * the whole organization as JSON text, and rebuilds Organization objects from that JSON alone.
 * createOrUpdateOrganization first checks whether the id is present and then either inserts or
 * updates, getOrganizationById reads a single row, and getOrganizationsCount counts all rows.
 * GroupsDAO calls getOrganizationById to attach an organization to each group it reads, so a
 * missing or unparsable row there gives the group a null organization.
 */
package com.obvara.android.obvara.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvara.android.obvara.helpers.ObvaraContentProvider;
import com.obvara.android.obvara.model.Organization;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationsDAO extends MitoBaseDAO {
    
    public OrganizationsDAO(Context context) {
      super(context);
    }
    
    public Uri ORGANIZATIONS_URI = Uri.parse(ObvaraContentProvider.CONTENT_URI + "/4");
    
    public void createOrUpdateOrganization(Organization organization) {
        Cursor cursor = null;
        try {
            // Only the id column is requested because the query just tests whether the row exists.
            cursor = this.mContext.getContentResolver().query(ORGANIZATIONS_URI,
                    new String[]{"organization_id"},
                    "organization_id=?",
                    new String[]{organization.getId()}, null);
            
            if (cursor.moveToFirst()) { //this organization already exists, update it
                updateOrganization(organization);
            } else  { //this organization does not exist yet, create it.
                createOrganization(organization);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void createOrganization(Organization organization) {
        this.mContext.getContentResolver().insert(ORGANIZATIONS_URI, getValues(organization));
    }
    
    public void updateOrganization(Organization organization) {
        // Matches on organization_id and rewrites every column built by getValues.
        this.mContext.getContentResolver().update(ORGANIZATIONS_URI, getValues(organization),
                "organization_id=?", new String[]{organization.getId()});
    }
    
    public Organization getOrganizationById(String id) {
        Cursor cursor = null;
        Organization organization = null;
        try {
            cursor = this.mContext.getContentResolver().query(ORGANIZATIONS_URI, null,
                    "organization_id=?", new String[]{id}, null);
            
            // The result stays null when no row matches or when the stored JSON cannot be parsed.
            if (cursor.moveToFirst()) { //The organization exists, we'll use it.
                organization = organizationFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return organization;
    }
    
    public int getOrganizationsCount() {
        Cursor cursor = null;
        
        try {
            cursor = this.mContext.getContentResolver().query(
                    ORGANIZATIONS_URI, new String[]{"count(*)"},
                            null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // Reached only when the cursor has no row.
        return 0;
    }
        
    /**
     * Creates a Organization object given a cursor that's been moved to a particular row.
     */
    private Organization organizationFromCursor(Cursor cursor){
        
        final String json = cursor.getString(cursor.getColumnIndex("organization_json"));
        Organization organization = null;
        try {
            // A JSONException is swallowed, so a row holding invalid JSON yields null, the same as
            // a missing row.
            organization = new Organization(new JSONObject(json));
        } catch (JSONException e) {}
        return organization;
    }
    
    /**
     * Returns the ContentValues objects for insertion or update of objects to/from the provider.
     */
    private ContentValues getValues(Organization organization) {
        ContentValues values = new ContentValues();
        
        values.put("organization_id", organization.getId());
        // The name column is always stored empty; the name is carried inside the JSON instead.
        values.put("name", "");
        values.put("owner", organization.getOwner());
        // This is the only column organizationFromCursor reads back, so any field missing from the
        // JSON is lost on reload.
        values.put("organization_json", organization.getOrganizationJSON());
        
        return values;
    }
}
