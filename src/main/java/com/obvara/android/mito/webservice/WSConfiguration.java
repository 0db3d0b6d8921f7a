/*
 * Builds the full web-service URLs the app calls by joining one of two mutable base URLs with a
 * fixed relative script path. Both bases live in static fields that start at EVP_URL and are
 * shared by every caller in the process. The two setters replace a base in memory and also write
 * it to private shared preferences, but nothing here reads those preferences back. So after a
 * restart every getter returns EVP_URL-based addresses until a setter runs again. Each endpoint
 * getter reads its base at call time, so URLs fetched before a setter call keep the old base.
 */
package com.obvara.android.mito.webservice;

import android.content.Context;
import android.content.SharedPreferences;

public class WSConfiguration {

	private static final String EVP_URL = "https://api.sample-service.example/v2beta/services/";
	private static final String EVP_REGISTER = "userRegister.php";
	private static final String EVP_LOGOUT = "userLogout.php";
	private static final String EVP_LOGIN = "userLogin.php";
	private static final String EVP_REGISTER_VERIFICATION_CODE = "userVerify.php";
	private static final String EVP_GET_USER_INFORMATION_SERVICE = "networkGetUserInfo.php";
	private static final String EVP_VERIFY_CODE = "userVerifyPin.php";
	private static final String EVP_SEND_VERIFICATION_CODE = "userSendVerificationPin.php";
	/**
	 * This is the only absolute address among the paths. Its getter returns it as is, so changes
	 * to either base never affect it.
	 */
	private static final String VIDEOS_SEARCH_MEDIA_URL = "http://gdata.youtube.com/feeds/videos";
	/**
	 * Like most names here, this one and the next are relative. They are appended to the base
	 * unchanged.
	 */
	private static final String IMAGES_SEARCH_MEDIA_URL = "providers/getFlickrImgs.php";
	private static final String SONGS_SEARCH_MEDIA_URL = "providers/getGroovesharkMusic.php";
	private static final String NETWORK_REGISTER = "networkRegister.php";
	private static final String NETWORK_LOGIN = "networkLogin.php";	
	private static final String CHANGE_YOUR_PASSWORD_URL = "changePassword.php";

	private static final String NOTIFY_PAGE_CHANGED = "notifyPageChanged.php";
	private static final String ACTIVE_PAGE_CHANGED = "activePageChanged.php";
	private static final String RESET_PASSWORD_FORM = "resetPasswordForm.php";
	private static final String NETWORK_GET_PAGES = "networkGetPages.php";
	private static final String KEEP_ME_UPDATED_URL = "keepMeUpdated.php";
	private static final String NETWORK_POST_UPLOAD = "networkPost.php";
	private static final String NETWORK_LOAD_ACCOUNTS = "networkLoadAccounts.php";
	private static final String NETWORK_GET_LIST_POSTS = "networkGetListPosts.php";
	private static final String NETWORK_HAS_PERMISSIONS = "networkHasPermissions.php";
	private static final String NETWORK_GET_PERMISSIONS = "networkGetPermissions.php";
	private static final String NETWORK_GET_TRENDS = "networkGetTrends.php";
	private static final String GET_POST_DETAIL = "networkGetPostDetail.php";
	private static final String BUY_SUBSCRIPTION_URL = "buySubscription.php";
	private static final String CANCEL_SUBSCRIPTION_URL = "cancelSubscription.php";
	
	private static final String STORE_OAUTH_USER_CREDENTIALS_URL = "networkStoreOAuthData.php";
	private static final String GET_OAUTH_KEYS_URL = "networkGetOAuthData.php";
	private static final String NETWORK_SEARCH_FRIENDS = "networkSearchFriends.php"; 
	private static final String RESCHEDULE_POST_URL = "networkReschedulePost.php";
	private static final String NETWORK_LOGOUT_POST_URL = "networkLogout.php";
	private static final String REMOVE_SCHEDULED_POST_URL = "networkDeleteSchedPost.php";
	private static final String OBVARA_GET_BASEURL_URL = "getUrlBase.php";
	
	/**
	 * Ends in an open query parameter, so the caller must append the source value to the string
	 * this getter returns.
	 */
	private static final String GROOVESHARK_GET_REAL_SONG_URL = "providers/getGSharkLoc.php?source=";
	private static final String NETWORK_SEARCH_PLACES = "networkSearchPlace.php";
	private static final String SET_PLUGIN_PREFERENCES_URL  = "userSetPreferences.php";
	
	/**
	 * File name of the private preferences store that both setters write to. It is public so other
	 * code can open the same store, for example to restore the bases at startup.
	 */
	public final static String  SHARED_PREFERENCE = "WSCONFIGURATION_SHARED_PREFERENCE";
	public final static String  BASE_URL_PREFERENCE_KEY = "WSCONFIGURATION_BASE_URL_KEY";
	/**
	 * Separate key, so the two bases are stored and restored independently of each other.
	 */
	public final static String  NO_TRACKING_BASE_URL_PREFERENCE_KEY = "WSCONFIGURATION_NO_TRACKING_BASE_URL_KEY";
	
	/**
	 * Only the setters below change these fields. The fields are static, so a change is seen by
	 * every later getter call in the process.
	 */
	private static String baseURL 			  = EVP_URL;
	/**
	 * Starts equal to baseURL but is changed on its own. Endpoints built on it do not follow later
	 * changes to baseURL.
	 */
	private static String noTrackingBaseURL   = EVP_URL;
	
	
	public static String getBaseURL(){
		return baseURL;
	}
	
	public static String getNoTrackingBaseURL() {
		return noTrackingBaseURL;
	}
	
	public static void setBaseURL( String baseURL, Context context ) {
		
		// Skips both the assignment and the preference write when the value is unchanged, so
		// setting the same base repeatedly never touches storage.
		if( !WSConfiguration.baseURL.equals(baseURL) ){
			WSConfiguration.baseURL = baseURL;
			SharedPreferences mSharedPrefrences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
			// apply() updates the in-memory preference map at once but writes to disk in the
			// background, so this method returns before the value is on disk.
			mSharedPrefrences.edit().putString(BASE_URL_PREFERENCE_KEY, baseURL).apply();
		}
	}
	
	public static void setNoTrackingBaseURL( String baseURL, Context context  ) {
		// Same guard as setBaseURL, but it compares against and writes only the no-tracking field
		// and its own key.
		if( !noTrackingBaseURL.equals( baseURL ) ){
			WSConfiguration.noTrackingBaseURL = baseURL;
			SharedPreferences mSharedPrefrences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
			mSharedPrefrences.edit().putString(NO_TRACKING_BASE_URL_PREFERENCE_KEY, baseURL).apply();
		}
	}
	
	public static String getEVPRegisterEndpoint(){
		return getBaseURL() + EVP_REGISTER;
	}
	
	public static String getEVPLoginEndpoint(){
		return getBaseURL() + EVP_LOGIN;
	}
	
	public static String getEVPLogoutEndpoint(){
		return getBaseURL() + EVP_LOGOUT;
	}
	
	public static String getSendVerificationCodeEndpoint(){
		return getBaseURL() + EVP_SEND_VERIFICATION_CODE;
	}
	
	public static String getVerifyCodeEndpoint(){
		return getBaseURL() + EVP_VERIFY_CODE;
	}
	

	public static String getRegisterVerificationCodeEndpoint() {
		return getBaseURL() + EVP_REGISTER_VERIFICATION_CODE;
	}
	
	public static String getObvaraUserInformationEndpoint() {
		return getBaseURL() + EVP_GET_USER_INFORMATION_SERVICE;
	}
	
	/**
	 * Ignores both base URLs and always returns the fixed absolute address.
	 */
	public static String getVideosSearchMediaEndpoint() {
		return VIDEOS_SEARCH_MEDIA_URL;
	}
	
	public static String getImagesSearchMediaEndpoint() {
		return getBaseURL() + IMAGES_SEARCH_MEDIA_URL;
	}
	
	public static String getSongsSearchMediaEndpoint() {
		return getBaseURL() + SONGS_SEARCH_MEDIA_URL;
	}
	
	/**
	 * Built on the no-tracking base rather than baseURL. The same holds for social login, getting
	 * permissions, buying and cancelling a subscription, and the base-URL lookup.
	 */
	public static String getSocialRegistrationEndpoint() {
		return getNoTrackingBaseURL() + NETWORK_REGISTER;
	}
	
	public static String getSocialLoginEndpoint() {
		return getNoTrackingBaseURL() +  NETWORK_LOGIN;
	}
	
	public static String getChangePageEndpoint() {
		return getBaseURL() +  NOTIFY_PAGE_CHANGED;
	}
	
	public static String getFirstTimePageChangeEndpoint() {
		return getBaseURL() +  ACTIVE_PAGE_CHANGED;
	}
	
	public static String getForgotObvaraPasswordEndpoint() {
		return getBaseURL() + RESET_PASSWORD_FORM;
	}
	
	public static String getNetworksPagesEndpoint() {
		return getBaseURL() + NETWORK_GET_PAGES;
	}
	
	public static String getKeepMeUpdatedEndpoint() {
		return getBaseURL() + KEEP_ME_UPDATED_URL;
	}
	
	public static String getPostUploadEndpoint() {
		return getBaseURL() + NETWORK_POST_UPLOAD;
	}
	
	public static String getNetworkLoadAccountsEndpoint() {
		return getBaseURL() + NETWORK_LOAD_ACCOUNTS;
	}
	
	public static String getAllPostsEndpoint() {
		return getBaseURL() + NETWORK_GET_LIST_POSTS;
	}
	
	public static String getHasPermissionEndpoint() {
		return getBaseURL() + NETWORK_HAS_PERMISSIONS;
	}
	
	public static String getGetPermissionEndpoint() {
		return getNoTrackingBaseURL() + NETWORK_GET_PERMISSIONS;
	}
	
	public static String getNetworkTrendsEndpoint() {
		return getBaseURL() + NETWORK_GET_TRENDS;
	}
	
	public static String getPostDetailEndpoint() {
		return getBaseURL() + GET_POST_DETAIL;
	}
	
	public static String getBuySubscriptionEndpoint() {
		return getNoTrackingBaseURL() + BUY_SUBSCRIPTION_URL;
	}
	
	public static String getCancelSubscriptionEndpoint() {
		return getNoTrackingBaseURL() + CANCEL_SUBSCRIPTION_URL;
	}
	
	public static String getNetworkSearchFriendsEndpoint() {
		return getBaseURL() +  NETWORK_SEARCH_FRIENDS;
	}
	
	public static String getReSchedulePostEndpoint() {
		return getBaseURL() + RESCHEDULE_POST_URL;
	}
	
	public static String getNetworkLogoutEndpoint() {
		return getBaseURL() + NETWORK_LOGOUT_POST_URL;
	}
	
	public static String getRemoveScheduledPostEndpoint() {
		return getBaseURL() + REMOVE_SCHEDULED_POST_URL;
	}
	
	/**
	 * Address of the script named for returning the base URL. It is built on the no-tracking base,
	 * so it keeps working after baseURL alone has been changed.
	 */
	public static String getBaseURLEndpoint() {
		return getNoTrackingBaseURL() + OBVARA_GET_BASEURL_URL;
	}
	
	/**
	 * Returns the base, then the path, then "source=" with no value after it, for example
	 * ".../providers/getGSharkLoc.php?source=".
	 */
	public static String getGetGroovesharkSongEndpoint() {
		return getBaseURL() + GROOVESHARK_GET_REAL_SONG_URL; 
	}
	
	public static String getNetworkSearchPlacesEndpoint() {
		return getBaseURL() + NETWORK_SEARCH_PLACES;  
	}
	
	public static String getChangeYourPasswordEndpoint() {
		return getBaseURL()  + CHANGE_YOUR_PASSWORD_URL;  
	}
	
	public static String getSetPluginPreferencesEndpoint() {
		return getBaseURL() + SET_PLUGIN_PREFERENCES_URL;  
	}
	
	public static String getOAuthInformationForNetworkEndpoint() {
		return getBaseURL() + GET_OAUTH_KEYS_URL;
	}
	
	public static String getStoreOAuthCredentialsEndpoint() {
		return getBaseURL() + STORE_OAUTH_USER_CREDENTIALS_URL;
	}
}
