/*
 * Plain holder for a friend's id and display name, set at construction, plus an optional profile
 * image URI set later. The fields are also public, so they can change without going through the
 * setter.
 */
package com.obvara.android.mito.model;

public class Friend {
    
    public String id;
    public String displayName;
    public String profileImageURI;
    
    public Friend(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
    
    public void setProfileImageURI(String profileImageURI) {
        this.profileImageURI = profileImageURI;
    }
    
    public String getId() {
        return id;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getProfileImageURI() {
        return profileImageURI;
    }

}
