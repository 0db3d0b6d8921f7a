/*
 * Reads a subscription plan from a JSONObject once, in the constructor, into fields with no
 * setters, and keeps the raw JSON text alongside. Account limits come from a nested config object
 * and stay 0 when it is absent. The constructor needs a non-null JSONObject.
 */
package com.obvara.android.obvara.model;

import org.json.JSONObject;

public class ObvaraPlan {

    public interface PlanI {
        String PLAN_ID = "id";
        String PLAN_NAME = "name";
        String PLAN_TYPE = "type";
        String PLAN_START = "start";
        String ORGANIZATION_ID = "organization_id";
        String PLAN_ACTIVE = "active";
        String PLAN_EXPIRE = "expire";
        String PLAN_CANCELLED = "cancelled";
        String CONFIG = "config";
        String MAX_ACCOUNTS = "max_accounts";
        String MAX_ACCOUNTS_PER_NETWORK = "max_accounts_per_network";
    }

    /**
     * The upper-cased plan name is compared with this value, so "free" and "Free" both count as
     * free.
     */
    public static final String FREE = "FREE";

    private final String id;
    private final String name;
    private final String type;
    private final long startTime;
    private final boolean active;

    private final boolean cancelled;
    private final String planJson;
    private final long expireTime;
    private final boolean isFree;

    private final String organizationID;

    private int maxAccounts;
    private int maxAccountsPerNetwork;


    public ObvaraPlan(JSONObject planJSONObject) {
        this.id = planJSONObject.optString(PlanI.PLAN_ID);
        this.name = planJSONObject.optString(PlanI.PLAN_NAME);
        this.type = planJSONObject.optString(PlanI.PLAN_TYPE);
        // Times are scaled by 1000, so a start of 1500 becomes 1500000; a missing key gives 0.
        this.startTime = planJSONObject.optLong(PlanI.PLAN_START) * 1000L;
        this.expireTime = planJSONObject.optLong(PlanI.PLAN_EXPIRE) * 1000L;
        this.active = planJSONObject.optBoolean(PlanI.PLAN_ACTIVE);
        this.cancelled = planJSONObject.optBoolean(PlanI.PLAN_CANCELLED);
        this.organizationID = planJSONObject.optString(PlanI.ORGANIZATION_ID);
        // A missing name reads as an empty string, so the plan counts as not free instead of
        // failing on toUpperCase.
        this.isFree = FREE.equals(name.toUpperCase());
        // A text snapshot of the whole input, config included, taken at construction; later
        // changes to the JSONObject do not show up here.
        this.planJson = planJSONObject.toString();

        JSONObject planConfigJSONObject = planJSONObject.optJSONObject(PlanI.CONFIG);

        // Without a config object both limits keep their default of 0; inside it, a missing key
        // also reads as 0.
        if (planConfigJSONObject != null) {
            this.maxAccounts = planConfigJSONObject.optInt(PlanI.MAX_ACCOUNTS);
            this.maxAccountsPerNetwork = planConfigJSONObject.optInt(PlanI.MAX_ACCOUNTS_PER_NETWORK);
        }

    }

    /**
     * Getters
     */
    public String getId() {
        return id;
    }

    public String getOrganizationID() {
        return organizationID;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isFree() {
        return isFree;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getPlanJson() {
        return planJson;
    }

    public int getMaxAccountsPerNetwork() {
        return maxAccountsPerNetwork;
    }

    public int getMaxAccounts() {
        return maxAccounts;
    }
}
