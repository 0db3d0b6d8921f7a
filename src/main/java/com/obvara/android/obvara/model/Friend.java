/*
 * Holds a friend's id and display name, set at construction, plus a profile image URI that can be
 * set afterwards; all three fields are also public.
 */
package com.obvara.android.obvara.model;

public class Friend {
	public String id;
	public String displayName;
	public String profileImageURI;

	public Friend(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public void setProfileImageURI(String imageURI) {
		this.profileImageURI = imageURI;
	}

	/**
	 * Getters
	 */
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
