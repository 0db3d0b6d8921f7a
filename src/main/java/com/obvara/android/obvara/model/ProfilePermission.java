/*
 * Holds one permission profile parsed from JSON; Organization matches its code against its profile
 * constants.
 */
package com.obvara.android.obvara.model;

import org.json.JSONObject;

public class ProfilePermission {

    private final int id;
    private final String code;
    private final String name;
    private final String description;

    /**
     * Missing keys give 0 for the ID and empty strings for the other fields, because the opt
     * getters are used.
     */
    public ProfilePermission(JSONObject profileJSON) {
        this.id = profileJSON.optInt(ProfileI.ID);
        this.code = profileJSON.optString(ProfileI.CODE);
        this.name = profileJSON.optString(ProfileI.NAME);
        this.description = profileJSON.optString(ProfileI.DESCRIPTION);
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * JSON key names read by the constructor.
     */
    public interface ProfileI {

        String ID = "id";
        String CODE = "code";
        String NAME = "name";
        String DESCRIPTION = "description";

    }

}
