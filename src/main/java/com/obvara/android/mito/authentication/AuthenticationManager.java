/*
 * Declares what the app needs to store and read for the signed-in user: identity, access token,
 * contact details, device id, subscription plan, scheduling quota and a few per-user flags, plus
 * the subscription-cancel request. Setters pair with getters over the same stored value. Callers
 * get an implementation from the factory rather than naming a class. removeAllInformation is the
 * reset point.
 */
package com.obvara.android.mito.authentication;

import android.content.Context;
import android.os.Bundle;

import com.obvara.android.mito.model.ObvaraUser;

public interface AuthenticationManager {
	public void removeAllInformation();
	/**
	 * In the implementation shown, this is true only while both an access token and an e-mail are
	 * stored.
	 */
	public boolean isUserLoggedIn();
	public String getUserID();
	public void saveUserID(String userId);
	public void saveAccessToken(String accessToken);
	public String getAccessToken();
	public boolean hasValidAccessToken();

	public void saveUserFirstName(String firstName);
	public String getUserFirstName();
	public void saveUserFamilyName(String familyName);
	public String getUserFamilyName();
	public void saveUserEMail(String eMail);
	public String getUserEMail();
	public boolean hasValidEMail();
	public ObvaraUser getUserInformation();
	public void saveUserVerified(boolean verifiedUser);
	public boolean isUserVerified();
	
	public void saveDeviceId(Long deviceID);
	public Long getDeviceId();

	// Plans Stuff
	public boolean isFreePlan();
	public boolean isPlanCancelled();
	public String getPlanExpirationDate();
	public String getPlanName();

	public long getUserScheduleCount();
	public long getPlanScheduleLimit();

	public void setFreePlan(boolean freePlan);
	public void setPlanCancelled(boolean cancelled);
	public void setPlanName(String name);
	public void setPlanExpirationDate(String expirationDate);
	public void startBuySubscriptionActivity(Context mContext);
	public void setUserScheduleCount(Long value);
	public void setPlanScheduleLimit(Long value);
	public void setCanSchedulePost(Boolean value);
	public boolean canSchedulePost();
	public boolean didPushDevicePreferencesOnce();
	public void setDidPushDevicePreferencesOnce(boolean didPush);
	public void setUserInDebug(boolean debug);
	public boolean isUserInDebug();
	public long getUserSwipeHintCount();
	public void setUserSwipeHintCount(long value);
	public Bundle cancelSubscription();
	
}
