package com.obvara.android.obvara.api;

import android.location.Location;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.AccountsOrderRequest;
import com.obvara.android.obvara.api.request.ActivateAccountRequest;
import com.obvara.android.obvara.api.request.CancelSubscriptionRequest;
import com.obvara.android.obvara.api.request.ChangeYourPasswordRequest;
import com.obvara.android.obvara.api.request.DeactivateAccountRequest;
import com.obvara.android.obvara.api.request.DeletePostRequest;
import com.obvara.android.obvara.api.request.ObvaraLogoutRequest;
import com.obvara.android.obvara.api.request.GetAllEmailsRequest;
import com.obvara.android.obvara.api.request.GetAllPostsRequest;
import com.obvara.android.obvara.api.request.GetFriendsRequest;
import com.obvara.android.obvara.api.request.GetGroovesharkRealURLRequest;
import com.obvara.android.obvara.api.request.GetInviteMeRequest;
import com.obvara.android.obvara.api.request.GetNewChannelRequest;
import com.obvara.android.obvara.api.request.GetPagesRequest;
import com.obvara.android.obvara.api.request.GetPermissionRequest;
import com.obvara.android.obvara.api.request.GetPostDetailRequest;
import com.obvara.android.obvara.api.request.GetScheduledCountRequest;
import com.obvara.android.obvara.api.request.GetTrendsRequest;
import com.obvara.android.obvara.api.request.GetUserInformationRequest;
import com.obvara.android.obvara.api.request.GetUserOrganizationsRequest;
import com.obvara.android.obvara.api.request.KeepMeUpdatedOffRequest;
import com.obvara.android.obvara.api.request.KeepMeUpdatedOnRequest;
import com.obvara.android.obvara.api.request.LoginRequest;
import com.obvara.android.obvara.api.request.LoginWithTokenRequest;
import com.obvara.android.obvara.api.request.NetworkSearchPlacesRequest;
import com.obvara.android.obvara.api.request.OneSignarRegistrationRequest;
import com.obvara.android.obvara.api.request.PushAccountPreferencesRequest;
import com.obvara.android.obvara.api.request.PushGroupPreferencesRequest;
import com.obvara.android.obvara.api.request.ReSchedulePostRequest;
import com.obvara.android.obvara.api.request.RegisterRequest;
import com.obvara.android.obvara.api.request.RegisterVerificationPinRequest;
import com.obvara.android.obvara.api.request.RequestFactory;
import com.obvara.android.obvara.api.request.SearchMediaRequest;
import com.obvara.android.obvara.api.request.SendEmailWithVerificationPinRequest;
import com.obvara.android.obvara.api.request.SocialLoginRequest;
import com.obvara.android.obvara.api.request.SocialLogoutRequest;
import com.obvara.android.obvara.api.request.SocialRegisterRequest;
import com.obvara.android.obvara.api.request.SocialRegistrationWithTokenRequest;
import com.obvara.android.obvara.api.request.UploadPostObjectRequest;
import com.obvara.android.obvara.api.request.VerifyPinRequest;

import org.json.JSONObject;

/**
 * Builds the request Bundle for each API call through one shared RequestFactory. The methods only
 * forward values to createAPI with the request class and add no checks, so the order given here is
 * the order createAPI receives, and in many methods it differs from the parameter order.
 */
public class RequestsHelper {

    /**
     * Created once when the class loads and reused by every method.
     */
    private final static RequestFactory factoryInstance = new RequestFactory();

    public static Bundle getLoginRequest(String username, String password,
                                         String test, String deviceToken, String os) {
        return factoryInstance.createAPI(LoginRequest.class, username, password, test,
                deviceToken, os);
    }

    /**
     * Values go in parameter order, with the social token, secret and provider last.
     */
    public static Bundle getSocialRegisterRequest(String username, String password,
                                                  String timezone, String test,
                                                  String os, String applicationToken,
                                                  String token, String secret,
                                                  String provider) {
        return factoryInstance.createAPI(SocialRegisterRequest.class, username, password,
                timezone, test, os,
                applicationToken, token, secret, provider);
    }

    public static Bundle getRegisterRequest(String username,
                                            String password, String timezone, String test,
                                            String os, String applicationToken) {
        return factoryInstance.createAPI(RegisterRequest.class, username, password, timezone,
                test, os, applicationToken);
    }

    public static Bundle getLogoutRequestBundle(String authorization, String deviceToken) {
        return factoryInstance.createAPI(ObvaraLogoutRequest.class, authorization, deviceToken);
    }

    /**
     * Unlike getLoginRequest, the application token goes first. The sequence is applicationToken,
     * username, password, deviceToken, os, test, not the parameter order.
     */
    public static Bundle getSocialLoginRequest(String username, String password,
                                               String test, String deviceToken,
                                               String os, String applicationToken) {
        return factoryInstance.createAPI(SocialLoginRequest.class, applicationToken, username,
                password, deviceToken, os, test);
    }

    public static Bundle getSendEmailVerificationCodeRequest(String username,
                                                             String applicationToken) {
        return factoryInstance.createAPI(SendEmailWithVerificationPinRequest.class, username,
                applicationToken);
    }

    /**
     * pin is passed before applicationToken, the reverse of the parameter list.
     */
    public static Bundle getVerifyPinRequest(String confirmationId,
                                             String applicationToken,
                                             String pin) {
        return factoryInstance.createAPI(VerifyPinRequest.class, confirmationId, pin,
                applicationToken);
    }

    public static Bundle getRegisterVerificationCodeRequest(String applicationToken,
                                                            String confirmationId,
                                                            String password,
                                                            String userName) {
        return factoryInstance.createAPI(RegisterVerificationPinRequest.class, applicationToken,
                confirmationId, password, userName);
    }

    public static Bundle getChangeYourPasswordRequest(String applicationToken,
                                                      String userId,
                                                      String accessToken,
                                                      String password) {
        return factoryInstance.createAPI(ChangeYourPasswordRequest.class, applicationToken, userId,
                accessToken, password);
    }

    public static Bundle getUserInformationRequest(String applicationToken,
                                                   String accessToken) {
        return factoryInstance.createAPI(GetUserInformationRequest.class, applicationToken,
                accessToken);
    }

    public static Bundle getInviteMeRequest(String applicationToken,
                                            String accessToken) {
        return factoryInstance.createAPI(GetInviteMeRequest.class, applicationToken,
                accessToken);
    }

    public static Bundle getOrganizationDetailRequest(String applicationToken,
                                                      String accessToken) {
        return factoryInstance.createAPI(GetUserOrganizationsRequest.class, applicationToken,
                accessToken);
    }

    /**
     * Values go in parameter order: tokens first, then accounts, group and user.
     */
    public static Bundle getAccountsOrderRequest(String applicationToken,
                                                 String accessToken,
                                                 String accounts,
                                                 String group,
                                                 String user) {
        return factoryInstance.createAPI(AccountsOrderRequest.class, applicationToken,
                accessToken, accounts, group, user);
    }

    public static Bundle getSocialRegistrationWithTokenRequest(String applicationToken,
                                                               String authorizationToken,
                                                               String obvaraToken,
                                                               String userId,
                                                               String os) {
        return factoryInstance.createAPI(SocialRegistrationWithTokenRequest.class,
                applicationToken, authorizationToken, obvaraToken, userId, os);
    }

    public static Bundle getHasPermissionRequest(String applicationToken,
                                                 String accessToken,
                                                 String organization,
                                                 String user,
                                                 String permission) {
        return factoryInstance.createAPI(GetPermissionRequest.class,
                applicationToken, accessToken, organization, user, permission);
    }

    /**
     * Builds an ActivateAccountRequest. The values go as applicationToken, accountId, startDate,
     * userId, accountName, active, accessToken, endDate, far from the parameter order, so keep
     * that sequence when editing.
     */
    public static Bundle getChangeAccountNameRequest(String applicationToken,
                                                     String accessToken,
                                                     String userId,
                                                     String accountName,
                                                     String active,
                                                     String accountId,
                                                     String startDate,
                                                     String endDate) {
        return factoryInstance.createAPI(ActivateAccountRequest.class,
                applicationToken, accountId, startDate, userId,
                accountName, active, accessToken, endDate);
    }

    /**
     * Same request class as getChangeAccountNameRequest, but with no account name and the sequence
     * applicationToken, startDate, endDate, userId, active, accountId, accessToken.
     */
    public static Bundle getActiveAccountRequest(String applicationToken,
                                                 String accessToken,
                                                 String userId,
                                                 String active,
                                                 String accountId,
                                                 String startDate,
                                                 String endDate) {
        return factoryInstance.createAPI(ActivateAccountRequest.class,
                applicationToken, startDate, endDate, userId,
                active, accountId, accessToken);
    }

    /**
     * Same sequence as getActiveAccountRequest, but with DeactivateAccountRequest.
     */
    public static Bundle getDeactiveAccountRequest(String applicationToken,
                                                   String accessToken,
                                                   String userId,
                                                   String active,
                                                   String accountId,
                                                   String startDate,
                                                   String endDate) {
        return factoryInstance.createAPI(DeactivateAccountRequest.class,
                applicationToken, startDate, endDate, userId,
                active, accountId, accessToken);
    }

    /**
     * The provider is fixed to "youtube"; getImagesSearchMediaRequest uses "flickr" with the same
     * request class.
     */
    public static Bundle getVideosSearchMediaRequest(String applicationToken,
                                                     String search) {
        return factoryInstance.createAPI(SearchMediaRequest.class,
                applicationToken, "youtube", search);
    }

    public static Bundle getImagesSearchMediaRequest(String applicationToken,
                                                     String search) {
        return factoryInstance.createAPI(SearchMediaRequest.class,
                applicationToken, "flickr", search);
    }

    public static Bundle getEmailsRequest(String applicationToken,
                                          String accessToken,
                                          String userId,
                                          String groupId) {
        return factoryInstance.createAPI(GetAllEmailsRequest.class,
                applicationToken, accessToken, userId, groupId);
    }

    public static Bundle getPagesRequest(String applicationToken,
                                         String accessToken,
                                         String organizationId,
                                         String userId,
                                         String networkId) {
        return factoryInstance.createAPI(GetPagesRequest.class,
                applicationToken, accessToken, organizationId, userId, networkId);
    }

    /**
     * tab is turned into text, so tab 2 is sent as "2".
     */
    public static Bundle getAllPostsRequest(String applicationToken,
                                            String accessToken, String page,
                                            String organizationId, int tab) {
        return factoryInstance.createAPI(GetAllPostsRequest.class,
                applicationToken, accessToken, page, organizationId, tab+"");
    }

    public static Bundle getPostDetailRequest(String applicationToken,
                                              String accessToken,
                                              String organizationId,
                                              String userId, String postId, String isApproval) {
        return factoryInstance.createAPI(GetPostDetailRequest.class,
                applicationToken, accessToken, organizationId, userId, postId, isApproval);
    }

    /**
     * The sequence is applicationToken, organizationId, accountId, network, query, accessToken.
     * accessToken goes last though it is second among the parameters.
     */
    public static Bundle getGroupAccountTrendsRequest(String applicationToken,
                                                      String accessToken,
                                                      String network,
                                                      String organizationId,
                                                      String accountId,
                                                      String query) {

        return factoryInstance.createAPI(GetTrendsRequest.class, applicationToken,
                organizationId, accountId, network, query, accessToken);
    }

    public static Bundle cancelSubscriptionRequest(String applicationToken,
                                                   String userId,
                                                   String accessToken) {
        return factoryInstance.createAPI(CancelSubscriptionRequest.class, applicationToken,
                userId, accessToken);
    }

    /**
     * location must not be null. Its coordinates become decimal text, so a latitude of 40.5 is
     * sent as "40.5"; searchCoords is passed unchanged after them.
     */
    public static Bundle searchAccountPlaces(String applicationToken,
                                             String accessToken,
                                             String userEmail,
                                             String query,
                                             String network,
                                             String organizationId,
                                             Location location,
                                             String searchCoords) {
        return factoryInstance.createAPI(NetworkSearchPlacesRequest.class, applicationToken,
                accessToken, userEmail, query, network, organizationId, location.getLatitude()+"",
                location.getLongitude()+"", searchCoords);
    }

    public static Bundle getUploadPostObjectRequest(String applicationToken,
                                                    String token,
                                                    String userId,
                                                    String test,
                                                    String os) {
        return factoryInstance.createAPI(UploadPostObjectRequest.class, applicationToken,
                token, userId, test, os);
    }

    /**
     * Values go in parameter order; filter is last.
     */
    public static Bundle getAccountFriendsRequest(String applicationToken,
                                                  String token,
                                                  String userId,
                                                  String groupId,
                                                  String connectionId,
                                                  String filter) {
        return factoryInstance.createAPI(GetFriendsRequest.class, applicationToken,
                token, userId, groupId, connectionId, filter);
    }

    public static Bundle getReSchedulePostRequest(String applicationToken,
                                                  String token,
                                                  String userId,
                                                  String groupId,
                                                  String scheduledPostId,
                                                  String date) {
        return factoryInstance.createAPI(ReSchedulePostRequest.class,
                applicationToken, token, userId, groupId, scheduledPostId, date);

    }

    public static Bundle getDeletePostRequest(String applicationToken,
                                              String token,
                                              String userId,
                                              String groupId,
                                              String scheduledPostId) {
        return factoryInstance.createAPI(DeletePostRequest.class, applicationToken,
                token, userId, groupId, scheduledPostId);
    }

    /**
     * Values go in parameter order, and no access token is included.
     */
    public static Bundle getSocialLogoutRequest(String secret,
                                                String password,
                                                String tAuth,
                                                String applicationToken,
                                                String userId) {
        return factoryInstance.createAPI(SocialLogoutRequest.class, secret, password,
                tAuth, applicationToken, userId);
    }

    /**
     * jObj must not be null because it is serialized with toString(). The sequence is
     * applicationToken, userId, connectionId, organizationId, token, userId2, then the JSON text.
     */
    public static Bundle getPushAccountPreferencesRequest(String applicationToken,
                                                          String token,
                                                          String userId,
                                                          String connectionId,
                                                          JSONObject jObj,
                                                          String organizationId,
                                                          String userId2) {
        return factoryInstance.createAPI(PushAccountPreferencesRequest.class,
                applicationToken, userId, connectionId, organizationId, token, userId2,
                jObj.toString());
    }

    public static Bundle getKeepMeUpdatedOnRequest(String applicationToken, String token) {
        return factoryInstance.createAPI(KeepMeUpdatedOnRequest.class, applicationToken,
                token);
    }

    public static Bundle registerOneSignal(String applicationToken, String token, String user, String playersId) {
        return factoryInstance.createAPI(OneSignarRegistrationRequest.class, applicationToken,
                token, user, playersId);
    }

    public static Bundle getKeepMeUpdatedOffRequest(String applicationToken,String token) {
        return factoryInstance.createAPI(KeepMeUpdatedOffRequest.class, applicationToken,
                token);
    }

    /**
     * obj must not be null because it is serialized with toString(). token goes first and the JSON
     * text last.
     */
    public static Bundle getPushGroupPreferencesRequest(String token,
                                                        String applicationToken,
                                                        String password,
                                                        String secret,
                                                        JSONObject obj) {
        return factoryInstance.createAPI(PushGroupPreferencesRequest.class, token,
                applicationToken, password, secret, obj.toString());
    }

    public static Bundle getGroovesharkRealURLRequest(String applicationToken) {
        return factoryInstance.createAPI(GetGroovesharkRealURLRequest.class, applicationToken);
    }

    public static Bundle getObvaraNewChannelURLRequest(String applicationToken, String token) {
        return factoryInstance.createAPI(GetNewChannelRequest.class, applicationToken, token);
    }

    /**
     * os goes first and accessToken third, so the sequence differs from the parameter list.
     */
    public static Bundle getLoginWithTokenRequest(String accessToken,
                                                  String applicationToken,
                                                  String os,
                                                  String token,
                                                  String uuid) {
        return factoryInstance.createAPI(LoginWithTokenRequest.class, os, applicationToken, accessToken,
                token, uuid);
    }

    public static Bundle getScheduledCountRequest(String applicationToken, String accessToken, String userId, String organizationId) {
        return factoryInstance.createAPI(GetScheduledCountRequest.class, applicationToken, accessToken, userId, organizationId);
    }
}
