/*
 * Stores the user's session, profile, plan and scheduling data in one private SharedPreferences
 * file and implements the authentication contract on top of it. The public getters and setters go
 * through a small set of typed helpers (string, long, boolean). These helpers turn empty or
 * out-of-range values into key removal and absent keys into null, so each public method picks its
 * own default. One instance is kept per process, and removeAllInformation clears most keys and
 * flags a first start-up.
 */
package com.obvara.android.mito.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obvara.android.mito.helpers.AppHelper;
import com.obvara.android.mito.model.ObvaraUser;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.Locale;

public class BasicAuthenticationManager
	implements AuthenticationManager {
 
	/**
	 * Short storage key names; renaming any of them leaves values already saved on devices
	 * unreadable under the new name.
	 */
	protected static final String KEY_USER_ID = "k7";
	protected static final String KEY_USER_FIRST_NAME = "k2";
	protected static final String KEY_USER_LAST_NAME = "k3";
	protected static final String KEY_USER_EMAIL = "k4";
	protected static final String KEY_USER_VERIFIED_EMAIL = "k6";
	protected static final String KEY_DEVICE_ID = "k5";
	protected static final String KEY_ACCESS_TOKEN = "k1";
	
	protected static final String KEY_USER_PLAN_EXPIRATION = "plan3";
	protected static final String KEY_USER_PLAN_FREE = "plan0";
	protected static final String KEY_USER_PLAN_NAME = "plan2";
	protected static final String KEY_USER_PLAN_SUBSCRIPTION_ACTIVE = "plan1";
	
	protected static final String KEY_USER_SCHEDULE_COUNT = "s0";
	protected static final String KEY_PLAN_SCHEDULE_LIMIT = "s1";
	protected static final String KEY_USER_CAN_SCHEDULE_POST = "s2";
	
	protected static final String KEY_USER_DID_PUSH_PREFERENCES = "k8";
	protected static final String KEY_USER_IN_DEBUG = "k9";
	protected static final String KEY_USER_POST_HINT_COUNT = "k10";
	
	/**
	 * Implicit intent action launched by startBuySubscriptionActivity; an installed activity has
	 * to declare it.
	 */
	private static final String ACTION_BUY_SUBSCRIPTION_PRESENT_VIEW = "com.obvara.android.obvara.ui.pro.buy.action.PRESENT_VIEW";
	private static final String SHARED_PREFRERENCE_KEY = "ObvaraAuthentication";
	
	
	
	/**
	 * Shared singleton, created lazily by getInstance and kept for the life of the process.
	 */
	private static BasicAuthenticationManager instance;
	private Context context;
	protected SharedPreferences authStore;
	
	// PROTECTED CONSTRUCTOR
	// ALWAYS USE getInstance(Context)
	protected BasicAuthenticationManager(Context c) {
		// The Context is held for the singleton's whole life and is later used for resources and
		// AppHelper.
		context = c;
		// Used to store access tokens
		authStore = context.getSharedPreferences(SHARED_PREFRERENCE_KEY, Context.MODE_PRIVATE);
	}
	
	public static BasicAuthenticationManager getInstance(Context c) {
		// Double-checked locking: later calls ignore their Context argument and return the first
		// instance.
		if (instance == null) {
			synchronized (BasicAuthenticationManager.class) {
				if (instance == null) {
					instance = new BasicAuthenticationManager(c);
				}
			}
		}

		return instance;
	}

	@Override
	public void removeAllInformation() {
		// Marks the app as at first start-up, then deletes the identity, token, plan, quota and
		// flag keys. The verified-e-mail flag and the swipe hint count are not in this list and
		// keep their values.
		AppHelper.getInstance(context).setFirstStartUpFlag(true);
		removeKey(KEY_USER_ID);
		removeKey(KEY_USER_FIRST_NAME);
		removeKey(KEY_USER_LAST_NAME);
		removeKey(KEY_USER_EMAIL);
		removeKey(KEY_DEVICE_ID);
		removeKey(KEY_ACCESS_TOKEN);
		
		// Remove all plan/scheduling information
		removeKey(KEY_USER_PLAN_EXPIRATION);
		removeKey(KEY_USER_PLAN_FREE);
		removeKey(KEY_USER_PLAN_NAME);
		removeKey(KEY_USER_PLAN_SUBSCRIPTION_ACTIVE);

		removeKey(KEY_USER_SCHEDULE_COUNT);
		removeKey(KEY_PLAN_SCHEDULE_LIMIT);
		removeKey(KEY_USER_CAN_SCHEDULE_POST);
		
		removeKey(KEY_USER_DID_PUSH_PREFERENCES);
		removeKey(KEY_USER_IN_DEBUG);
	}

	@Override
	public boolean isUserLoggedIn() {
		// Since saveString deletes empty values, this amounts to both the token key and the e-mail
		// key being present.
		return hasValidAccessToken() && hasValidEMail();
	}

	@Override
	public String getUserID() {
		return getString(KEY_USER_ID);
	}

	@Override
	public void saveUserID(String userID) {
		saveString(KEY_USER_ID, userID);
	}

	@Override
	public void saveAccessToken(String accessToken) {
		saveString(KEY_ACCESS_TOKEN, accessToken);
	}

	@Override 
	public String getAccessToken() {
		return getString(KEY_ACCESS_TOKEN);
	}

	@Override 
	public boolean hasValidAccessToken() {
		String accessToken = getAccessToken();
		return accessToken != null && accessToken.length() > 0; 
	}

	@Override
	public void saveUserFirstName(String name) {
		saveString(KEY_USER_FIRST_NAME, name);
	}
	
	@Override
	public String getUserFirstName() {
		return getString(KEY_USER_FIRST_NAME);
	}

	@Override
	public void saveUserFamilyName(String familyName) {
		saveString(KEY_USER_LAST_NAME, familyName);
	}

	@Override 
	public String getUserFamilyName() {
		return getString(KEY_USER_LAST_NAME);
	}

	@Override
	public void saveUserEMail(String email) {
		saveString(KEY_USER_EMAIL, email);
	}
	
	@Override
	public String getUserEMail() {
		return getString(KEY_USER_EMAIL);
	}

	@Override
	public boolean hasValidEMail() {
		String email = getUserEMail();
		return email != null && email.length() > 0;
	}

	protected void saveString(String key, String value) {
		// Null or empty values delete the key instead of storing it, so getString later returns
		// null rather than an empty string. apply writes in the background, but the in-memory
		// value changes at once.
		if (value != null && value.length() > 0) {
			authStore.edit().putString(key, value).apply();
		} else {
			authStore.edit().remove(key).apply();
		}
	}
	
	
	
	
	
	
	
	protected void removeKey(String key) {
		authStore.edit().remove(key).apply();
	}
	
	protected String getString(String key) {
		// Null when the key was never saved or was removed.
		String retVal = authStore.getString(key, null);
		return retVal;
	}
	
	@Override
	public void saveDeviceId(Long deviceID) {
		saveLong(KEY_DEVICE_ID, deviceID);
	}

	@Override
	public Long getDeviceId() {
		return getLong(KEY_DEVICE_ID);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	protected void saveLong(String key, Long value) {
		// Only values of zero or more are stored; null or a negative value removes the key. For
		// example, setPlanScheduleLimit(-1L) leaves getPlanScheduleLimit returning 0.
		if (value != null && value >= 0) {
			authStore.edit().putLong(key, value).apply();
		} else {
			authStore.edit().remove(key).apply();
		}
	}
	protected Long getLong(String key) {
		// Null tells a missing key apart from a stored 0.
		return authStore.contains(key) ? authStore.getLong(key, 0) : null;
	}
	protected void saveBoolean(String key, boolean value) {
		// Unlike the string and long helpers, this uses commit, which writes to disk before
		// returning.
		authStore.edit().putBoolean(key, value).commit();
	}
	protected Boolean getBoolean(String key) {
		// Null when the key is absent, so callers must check before unboxing to boolean.
		return authStore.contains(key) ? new Boolean(authStore.getBoolean(key, false)) : null;
	}
	
	@Override
	public ObvaraUser getUserInformation() {
		// Builds a new user object from the stored fields on each call; any field never saved
		// stays null.
		ObvaraUser temp = new ObvaraUser();
		temp.setId(getString(KEY_USER_ID));
		temp.setName(getString(KEY_USER_FIRST_NAME));
		temp.setLastName(getString(KEY_USER_LAST_NAME));
		temp.setEmail(getString(KEY_USER_EMAIL));
		return temp;
	}
	
	@Override
	public void saveUserVerified(boolean verifiedUser) {
		saveBoolean(KEY_USER_VERIFIED_EMAIL, verifiedUser);
	}
	
	@Override
	public boolean isUserVerified() {
		// An unset flag counts as not verified.
		if (getBoolean(KEY_USER_VERIFIED_EMAIL) == null){
			return false;
		}
		return getBoolean(KEY_USER_VERIFIED_EMAIL);
	}
	
	@Override
	public boolean isFreePlan(){
		// An unset flag counts as a free plan, so a fresh install reports free.
		if (getBoolean(KEY_USER_PLAN_FREE) == null){
			return true;
		}
		return getBoolean(KEY_USER_PLAN_FREE);
	}
	
	@Override
	public boolean isPlanCancelled(){
		boolean result = false;
		// Returns true only when both flags are stored and the subscription-active flag is false,
		// as after setPlanCancelled(true). If either flag is missing, it returns false.
		if ((getBoolean(KEY_USER_PLAN_FREE) != null)&&(getBoolean(KEY_USER_PLAN_SUBSCRIPTION_ACTIVE) != null)) {
			if ((getBoolean(KEY_USER_PLAN_FREE) != Boolean.FALSE)&&(getBoolean(KEY_USER_PLAN_SUBSCRIPTION_ACTIVE) == false) ){
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public String getPlanExpirationDate(){
		// Free plans have no expiration, so the result is an empty string for them as well as for
		// a missing date.
		if (isFreePlan())
			return "";
		if (getString(KEY_USER_PLAN_EXPIRATION) == null)
			return "";
		return getString(KEY_USER_PLAN_EXPIRATION);
	}
	
	@Override
	public String getPlanName() {
		// A missing name or a free plan gives the free plan text. Otherwise the basic plan text is
		// joined to the stored name, so a stored name "Monthly" gives "<basic plan text> -
		// Monthly".
		if (getString(KEY_USER_PLAN_NAME) == null)
			return context.getResources().getString(R.string.free_plan);
		if (isFreePlan())
			return context.getResources().getString(R.string.free_plan);
		else
			return context.getResources().getString(R.string.basic_plan)+" - "+getString(KEY_USER_PLAN_NAME);
		
	}
	
	@Override
	public void setFreePlan(boolean freePlan) {
		saveBoolean(KEY_USER_PLAN_FREE,freePlan);
	}
	
	@Override
	public void setPlanCancelled(boolean cancelled) {
		// Stored inverted: the key records whether the subscription is active, so cancelled true
		// saves false.
		saveBoolean(KEY_USER_PLAN_SUBSCRIPTION_ACTIVE,!cancelled);
	}
	
	@Override
	public void setPlanName(String name) {
		saveString(KEY_USER_PLAN_NAME, name);
	}
	
	@Override
	public void setPlanExpirationDate(String expirationDate) {
		saveString(KEY_USER_PLAN_EXPIRATION, expirationDate);
	}
	
	@Override
	public void startBuySubscriptionActivity(Context mContext) {
		// The intent carries only the action and is started with the caller's Context, not the
		// stored one. startActivity throws if no activity handles the action.
		Intent i = new Intent();
		i.setAction(ACTION_BUY_SUBSCRIPTION_PRESENT_VIEW);
		mContext.startActivity(i);
	}
	
	@Override
	public void setUserScheduleCount(Long count_schedule_post) {
		saveLong(KEY_USER_SCHEDULE_COUNT, count_schedule_post);
	}
	
	@Override
	public void setPlanScheduleLimit(Long limit_schedule_post) {
		saveLong(KEY_PLAN_SCHEDULE_LIMIT, limit_schedule_post);
	}
	
	@Override
	public void setCanSchedulePost(Boolean can_schedule_post) {
		// The Boolean is unboxed here, so passing null throws a NullPointerException.
		saveBoolean(KEY_USER_CAN_SCHEDULE_POST, can_schedule_post);
	}
	
	
	@Override
	public boolean canSchedulePost(){
		Boolean can = getBoolean(KEY_USER_CAN_SCHEDULE_POST);
		// Scheduling is allowed when nothing is stored.
		return can != null ? can : true;
	}
	
	@Override
	public long getPlanScheduleLimit(){
		Long limit = getLong(KEY_PLAN_SCHEDULE_LIMIT);
		// A missing or removed limit reads as 0, and the schedule count below works the same way.
		return limit != null ? limit : 0;
	}
	
	@Override
	public long getUserScheduleCount(){
		Long count = getLong(KEY_USER_SCHEDULE_COUNT);
		return count != null ? count : 0;
	}

	@Override
	public boolean didPushDevicePreferencesOnce() {
		// The contains check guards the unboxing of getBoolean, which would otherwise fail on
		// null.
		if(!authStore.contains(KEY_USER_DID_PUSH_PREFERENCES)){
			return false;
		}
		return getBoolean(KEY_USER_DID_PUSH_PREFERENCES);
	}

	@Override
	public void setDidPushDevicePreferencesOnce(boolean didPush) {
		saveBoolean(KEY_USER_DID_PUSH_PREFERENCES, didPush);
	}
	
	@Override
    public void setUserInDebug(boolean debug) {
		saveBoolean(KEY_USER_IN_DEBUG, debug);
	}

	@Override
    public boolean isUserInDebug() {
		if(!authStore.contains(KEY_USER_IN_DEBUG)){
			return false;
		}
		return getBoolean(KEY_USER_IN_DEBUG);
	}
	
	@Override
	public long getUserSwipeHintCount() {
		// A missing key reads as 0. Because saveLong removes the key for negative counts, those
		// also read back as 0.
		if(!authStore.contains(KEY_USER_POST_HINT_COUNT)){
			return 0;
		}
		return getLong(KEY_USER_POST_HINT_COUNT);
	}

	@Override
	public void setUserSwipeHintCount(long count) {
		saveLong(KEY_USER_POST_HINT_COUNT, count);
	}
	
	@Override
	public Bundle cancelSubscription() {
		String accessToken = getAccessToken();
		// Locale.toString gives a form such as en_US. The token is passed through as is, including
		// null when none is stored.
		String language = Locale.getDefault().toString();
		Bundle args = WSHelper.cancelSubscriptionRequest(accessToken,language);
		return args;
	}
	
}
