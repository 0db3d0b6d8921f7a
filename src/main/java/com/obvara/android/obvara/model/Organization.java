/*
 * Describes an organization with its owner, billing plan and listed permission profiles, and keeps
 * a JSON string form of itself. One constructor takes plain fields plus a billing-plan JSON and
 * builds a matching JSON object from them; the other parses a full organization JSON, profiles
 * included. The has*Profile checks scan the profiles by code.
 */
package com.obvara.android.obvara.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Organization {

    public static final String ORGANIZATION_GROUP_MANAGER = "organization_group_manager";
    public static final String ORGANIZATION_ACCOUNT_ADMIN = "organization_account_admin";
    public static final String ORGANIZATION_MANAGER_CHANNEL = "organization_manager_channel";
    private final String owner;
    private final String name;
    private final String id;

    private final boolean is_owner;

    /**
     * Filled only by the JSON constructor, so an organization built from plain fields has no
     * profiles and every has*Profile check returns false for it.
     */
    private List<ProfilePermission> profiles = new ArrayList<>();

    private ObvaraPlan billingPlan;

    private String organizationJSON;

    public Organization(String id, String name, String owner, JSONObject billingPlan, boolean is_owner) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.is_owner = is_owner;
        // A null plan leaves billingPlan null; putOpt then skips the billing_plan key, so the
        // built JSON has no plan entry.
        this.billingPlan = (billingPlan==null)?null:new ObvaraPlan(billingPlan);
        // The built JSON always records is_owner as true, whatever the is_owner argument was.
        organizationJSON = buildOrganizationFromBillingPlan(id,name,owner,billingPlan).toString();
    }

    public Organization(JSONObject organization) {
        // optString and optBoolean give an empty string or false for missing keys, so a partial
        // JSON still produces an object.
        this.id = organization.optString(OrganizationI.ID);
        this.name = organization.optString(OrganizationI.NAME);
        this.owner = organization.optString(OrganizationI.OWNER);
        this.is_owner = organization.optBoolean(OrganizationI.IS_OWNER);
        JSONArray profilesJSON = organization.optJSONArray(OrganizationI.PROFILES);
        if(profilesJSON != null){
            for (int i = 0; i < profilesJSON.length(); i++) {
                JSONObject profileJSON = profilesJSON.optJSONObject(i);
                // Array entries that are not JSON objects are skipped rather than failing the
                // parse.
                if(profileJSON != null) {
                    profiles.add(new ProfilePermission(profileJSON));
                }
            }
        }
        JSONObject planJSON = organization.optJSONObject(OrganizationI.BILLING_PLAN);
        if (planJSON != null) {
            this.billingPlan = new ObvaraPlan(planJSON);
        }
        // The input JSON is kept as given, profiles included, and is what getOrganizationJSON
        // returns.
        this.organizationJSON = organization.toString();
    }

    private JSONObject buildOrganizationFromBillingPlan(String planID, String planName, String planOwner, JSONObject planJSON) {
        JSONObject organizationJSONFromPlan = new JSONObject();
        try {
            organizationJSONFromPlan.putOpt(OrganizationI.ID,planID);
            organizationJSONFromPlan.putOpt(OrganizationI.NAME,planName);
            organizationJSONFromPlan.putOpt(OrganizationI.OWNER,planOwner);
            organizationJSONFromPlan.putOpt(OrganizationI.IS_OWNER,true);
            organizationJSONFromPlan.putOpt(OrganizationI.BILLING_PLAN,planJSON);
        } catch (JSONException e) {}
        return organizationJSONFromPlan;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public boolean is_owner() {
        return is_owner;
    }

    public ObvaraPlan getBillingPlan() {
        return billingPlan;
    }

    public boolean hasGroupManagerProfile(){
        // Returns true at the first profile whose code matches. The constant is the receiver of
        // equals, so a null code simply does not match.
        for(ProfilePermission profile: profiles){
            if(ORGANIZATION_GROUP_MANAGER.equals(profile.getCode())){
                return true;
            }
        }
        return false;
    }

    public boolean hasOrganizationAccountAdminProfile(){
        for(ProfilePermission profile: profiles){
            if(ORGANIZATION_ACCOUNT_ADMIN.equals(profile.getCode())){
                return true;
            }
        }
        return false;
    }

    public boolean hasOrganizationChannelManagerProfile(){
        for(ProfilePermission profile: profiles){
            if(ORGANIZATION_MANAGER_CHANNEL.equals(profile.getCode())){
                return true;
            }
        }
        return false;
    }

    public String getOrganizationJSON() {
        return organizationJSON;
    }

    public interface OrganizationI {

        String ID = "id";
        String NAME = "name";
        String OWNER = "owner";
        String IS_OWNER = "is_owner";
        String BILLING_PLAN = "billing_plan";
        String PROFILES = "profiles";

    }
}
