/*
 * Static builders that each turn call arguments into a Bundle for one API request. Every method
 * hands a request class and a positional list of values to one shared RequestFactory and does
 * little else. There is no validation, only a few conversions: an int page, Location coordinates
 * and a JSONObject to text, plus fixed media source names. Many methods pass their values in a
 * different order than their parameters, so the order inside each createAPI call, not the
 * signature, decides what each request receives.
 */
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

public class RequestsHelper {

    /**
     * One factory instance shared by every builder; the class keeps no other state, so callers
     * need no setup before using it.
     */
    private final static RequestFactory factoryInstance = new RequestFactory();

    /**
     * Passes email, password, uuid, device and locale in parameter order.
     */
    public static Bundle getLoginRequest(String email, String password,
                                         String uuid, String device, String locale) {
        return factoryInstance.createAPI(LoginRequest.class, email, password, uuid,
                device, locale);
    }

    /**
     * Values go in parameter order, with uuid, device and locale last.
     */
    public static Bundle getSocialRegisterRequest(String network, String tempUserId,
                                                  String firstName, String lastName,
                                                  String email, String password,
                                                  String uuid, String device,
                                                  String locale) {
        return factoryInstance.createAPI(SocialRegisterRequest.class, network, tempUserId,
                firstName, lastName, email,
                password, uuid, device, locale);
    }

    /**
     * Like getLoginRequest, but the name fields come first and no locale value is sent.
     */
    public static Bundle getRegisterRequest(String firstName,
                                            String lastName, String email, String password,
                                            String uuid, String device) {
        return factoryInstance.createAPI(RegisterRequest.class, firstName, lastName, email,
                password, uuid, device);
    }

    /**
     * Sends the access token before the user id.
     */
    public static Bundle getLogoutRequestBundle(String accessToken, String userId) {
        return factoryInstance.createAPI(ObvaraLogoutRequest.class, accessToken, userId);
    }

    /**
     * Unlike getLoginRequest, the user access token goes first. The sequence is userAccessToken,
     * userId, organizationId, email, password, networkId, not the parameter order.
     */
    public static Bundle getSocialLoginRequest(String userId, String organizationId,
                                               String networkId, String email,
                                               String password, String userAccessToken) {
        return factoryInstance.createAPI(SocialLoginRequest.class, userAccessToken, userId,
                organizationId, email, password, networkId);
    }

    /**
     * Access token first, then the user id, in parameter order.
     */
    public static Bundle getSendEmailVerificationCodeRequest(String accessToken,
                                                             String userId) {
        return factoryInstance.createAPI(SendEmailWithVerificationPinRequest.class, accessToken,
                userId);
    }

    /**
     * userId is passed before pin, the reverse of the parameter list.
     */
    public static Bundle getVerifyPinRequest(String accessToken,
                                             String pin,
                                             String userId) {
        return factoryInstance.createAPI(VerifyPinRequest.class, accessToken, userId,
                pin);
    }

    /**
     * Values go in parameter order, with the email pin before the device id.
     */
    public static Bundle getRegisterVerificationCodeRequest(String accessToken,
                                                            String userId,
                                                            String emailPin,
                                                            String deviceId) {
        return factoryInstance.createAPI(RegisterVerificationPinRequest.class, accessToken,
                userId, emailPin, deviceId);
    }

    /**
     * Both passwords are passed as given, the old one before the new one.
     */
    public static Bundle getChangeYourPasswordRequest(String accessToken,
                                                      String userId,
                                                      String oldPassword,
                                                      String newPassword) {
        return factoryInstance.createAPI(ChangeYourPasswordRequest.class, accessToken, userId,
                oldPassword, newPassword);
    }

    /**
     * Here userId goes before accessToken, the reverse of most builders in this class.
     */
    public static Bundle getUserInformationRequest(String userId,
                                                   String accessToken) {
        return factoryInstance.createAPI(GetUserInformationRequest.class, userId,
                accessToken);
    }

    /**
     * Same userId-then-accessToken order as getUserInformationRequest.
     */
    public static Bundle getInviteMeRequest(String userId,
                                            String accessToken) {
        return factoryInstance.createAPI(GetInviteMeRequest.class, userId,
                accessToken);
    }

    /**
     * Uses GetUserOrganizationsRequest with userId before accessToken; the method name and the
     * request class differ, so search by the class when tracing calls.
     */
    public static Bundle getOrganizationDetailRequest(String userId,
                                                      String accessToken) {
        return factoryInstance.createAPI(GetUserOrganizationsRequest.class, userId,
                accessToken);
    }

    /**
     * Values go in parameter order: accessToken and userId first, then organizationId, groupId and
     * ordersJson.
     */
    public static Bundle getAccountsOrderRequest(String accessToken,
                                                 String userId,
                                                 String organizationId,
                                                 String groupId,
                                                 String ordersJson) {
        return factoryInstance.createAPI(AccountsOrderRequest.class, accessToken,
                userId, organizationId, groupId, ordersJson);
    }

    /**
     * Parameter order is kept, so device comes before uuid here, unlike getLoginRequest where uuid
     * comes first.
     */
    public static Bundle getSocialRegistrationWithTokenRequest(String accessToken,
                                                               String permissions,
                                                               String device,
                                                               String uuid,
                                                               String networkId) {
        return factoryInstance.createAPI(SocialRegistrationWithTokenRequest.class,
                accessToken, permissions, device, uuid, networkId);
    }

    /**
     * Builds a GetPermissionRequest from the access token, user, organization and network account,
     * in parameter order.
     */
    public static Bundle getHasPermissionRequest(String accessToken,
                                                 String userId,
                                                 String organizationId,
                                                 String networkId,
                                                 String networkUserId) {
        return factoryInstance.createAPI(GetPermissionRequest.class,
                accessToken, userId, organizationId, networkId, networkUserId);
    }

    /**
     * Builds an ActivateAccountRequest. The values go as accessToken, userId, organizationId,
     * networkId, networkUserId, pageId, locale, pageName, far from the parameter order, so keep
     * that sequence when editing.
     */
    public static Bundle getChangeAccountNameRequest(String accessToken,
                                                     String locale,
                                                     String networkId,
                                                     String networkUserId,
                                                     String pageId,
                                                     String userId,
                                                     String organizationId,
                                                     String pageName) {
        return factoryInstance.createAPI(ActivateAccountRequest.class,
                accessToken, userId, organizationId, networkId,
                networkUserId, pageId, locale, pageName);
    }

    /**
     * Same request class as getChangeAccountNameRequest, but with no page name and the sequence
     * accessToken, userId, organizationId, networkId, networkUserId, pageId, locale.
     */
    public static Bundle getActiveAccountRequest(String accessToken,
                                                 String locale,
                                                 String networkId,
                                                 String networkUserId,
                                                 String pageId,
                                                 String userId,
                                                 String organizationId) {
        return factoryInstance.createAPI(ActivateAccountRequest.class,
                accessToken, userId, organizationId, networkId,
                networkUserId, pageId, locale);
    }

    /**
     * Same value sequence as getActiveAccountRequest but with DeactivateAccountRequest, so a
     * change to one sequence is not mirrored in the other automatically.
     */
    public static Bundle getDeactiveAccountRequest(String accessToken,
                                                   String locale,
                                                   String networkId,
                                                   String networkUserId,
                                                   String pageId,
                                                   String userId,
                                                   String organizationId) {
        return factoryInstance.createAPI(DeactivateAccountRequest.class,
                accessToken, userId, organizationId, networkId,
                networkUserId, pageId, locale);
    }

    /**
     * Both media searches use SearchMediaRequest and differ only in the fixed source name placed
     * between userId and the keyword, here "youtube".
     */
    public static Bundle getVideosSearchMediaRequest(String userId,
                                                     String searchKeyword) {
        return factoryInstance.createAPI(SearchMediaRequest.class,
                userId, "youtube", searchKeyword);
    }

    /**
     * Same request as the video search, with the source fixed to "flickr".
     */
    public static Bundle getImagesSearchMediaRequest(String userId,
                                                     String searchKeyword) {
        return factoryInstance.createAPI(SearchMediaRequest.class,
                userId, "flickr", searchKeyword);
    }

    /**
     * Values go in parameter order, ending with groupId.
     */
    public static Bundle getEmailsRequest(String accessToken,
                                          String userId,
                                          String organizationId,
                                          String groupId) {
        return factoryInstance.createAPI(GetAllEmailsRequest.class,
                accessToken, userId, organizationId, groupId);
    }

    /**
     * Values go in parameter order, ending with the network account id.
     */
    public static Bundle getPagesRequest(String accessToken,
                                         String userId,
                                         String organizationId,
                                         String networkId,
                                         String networkUserId) {
        return factoryInstance.createAPI(GetPagesRequest.class,
                accessToken, userId, organizationId, networkId, networkUserId);
    }

    /**
     * page is turned into text, so page 2 is sent as "2".
     */
    public static Bundle getAllPostsRequest(String accessToken,
                                            String userId, String organizationId,
                                            String groupId, int page) {
        return factoryInstance.createAPI(GetAllPostsRequest.class,
                accessToken, userId, organizationId, groupId, page+"");
    }

    /**
     * Values go in parameter order, with the post id and locale after the group.
     */
    public static Bundle getPostDetailRequest(String accessToken,
                                              String userId,
                                              String organizationId,
                                              String groupId, String postId, String locale) {
        return factoryInstance.createAPI(GetPostDetailRequest.class,
                accessToken, userId, organizationId, groupId, postId, locale);
    }

    /**
     * The sequence is accessToken, userId, organizationId, networkId, networkUserId, locale.
     * locale goes last though it is second among the parameters.
     */
    public static Bundle getGroupAccountTrendsRequest(String accessToken,
                                                      String locale,
                                                      String networkId,
                                                      String userId,
                                                      String organizationId,
                                                      String networkUserId) {

        return factoryInstance.createAPI(GetTrendsRequest.class, accessToken,
                userId, organizationId, networkId, networkUserId, locale);
    }

    /**
     * Sends only the access token, organization and locale, with no user id.
     */
    public static Bundle cancelSubscriptionRequest(String accessToken,
                                                   String organizationId,
                                                   String locale) {
        return factoryInstance.createAPI(CancelSubscriptionRequest.class, accessToken,
                organizationId, locale);
    }

    /**
     * location must not be null. Its coordinates become decimal text, so a latitude of 40.5 is
     * sent as "40.5"; locale is passed unchanged after them.
     */
    public static Bundle searchAccountPlaces(String accessToken,
                                             String networkId,
                                             String userId,
                                             String organizationId,
                                             String networkUserId,
                                             String searchKeyword,
                                             Location location,
                                             String locale) {
        // networkId comes right after the access token and before userId, matching the parameter
        // list.
        return factoryInstance.createAPI(NetworkSearchPlacesRequest.class, accessToken,
                networkId, userId, organizationId, networkUserId, searchKeyword, location.getLatitude()+"",
                location.getLongitude()+"", locale);
    }

    /**
     * postJson is passed as already serialized text after the group id.
     */
    public static Bundle getUploadPostObjectRequest(String accessToken,
                                                    String userId,
                                                    String organizationId,
                                                    String groupId,
                                                    String postJson) {
        return factoryInstance.createAPI(UploadPostObjectRequest.class, accessToken,
                userId, organizationId, groupId, postJson);
    }

    /**
     * Values go in parameter order; query is last.
     */
    public static Bundle getAccountFriendsRequest(String accessToken,
                                                  String userId,
                                                  String organizationId,
                                                  String networkId,
                                                  String networkUserId,
                                                  String query) {
        return factoryInstance.createAPI(GetFriendsRequest.class, accessToken,
                userId, organizationId, networkId, networkUserId, query);
    }

    /**
     * dateTime is passed through as given, with no formatting here.
     */
    public static Bundle getReSchedulePostRequest(String accessToken,
                                                  String userId,
                                                  String organizationId,
                                                  String groupId,
                                                  String postId,
                                                  String dateTime) {
        return factoryInstance.createAPI(ReSchedulePostRequest.class,
                accessToken, userId, organizationId, groupId, postId, dateTime);

    }

    /**
     * Values go in parameter order, ending with the post id.
     */
    public static Bundle getDeletePostRequest(String accessToken,
                                              String userId,
                                              String organizationId,
                                              String groupId,
                                              String postId) {
        return factoryInstance.createAPI(DeletePostRequest.class, accessToken,
                userId, organizationId, groupId, postId);
    }

    /**
     * Values go in parameter order, with the access token first.
     */
    public static Bundle getSocialLogoutRequest(String accessToken,
                                                String userId,
                                                String networkId,
                                                String organizationId,
                                                String networkUserId) {
        return factoryInstance.createAPI(SocialLogoutRequest.class, accessToken, userId,
                networkId, organizationId, networkUserId);
    }

    /**
     * preferences must not be null because it is serialized with toString(). The sequence is
     * accessToken, organizationId, groupId, networkId, userId, networkUserId, then the JSON text.
     */
    public static Bundle getPushAccountPreferencesRequest(String accessToken,
                                                          String userId,
                                                          String organizationId,
                                                          String groupId,
                                                          JSONObject preferences,
                                                          String networkId,
                                                          String networkUserId) {
        return factoryInstance.createAPI(PushAccountPreferencesRequest.class,
                accessToken, organizationId, groupId, networkId, userId, networkUserId,
                preferences.toString());
    }

    /**
     * The on and off builders send the same two values, access token then user id, and differ only
     * in request class.
     */
    public static Bundle getKeepMeUpdatedOnRequest(String accessToken, String userId) {
        return factoryInstance.createAPI(KeepMeUpdatedOnRequest.class, accessToken,
                userId);
    }

    /**
     * Values go in parameter order: access token, user, device uuid, then the OneSignal id.
     */
    public static Bundle registerOneSignal(String accessToken, String userId, String uuid, String oneSignalId) {
        return factoryInstance.createAPI(OneSignarRegistrationRequest.class, accessToken,
                userId, uuid, oneSignalId);
    }

    public static Bundle getKeepMeUpdatedOffRequest(String accessToken,String userId) {
        return factoryInstance.createAPI(KeepMeUpdatedOffRequest.class, accessToken,
                userId);
    }

    /**
     * preferences must not be null because it is serialized with toString(). accessToken goes
     * first and the JSON text last.
     */
    public static Bundle getPushGroupPreferencesRequest(String accessToken,
                                                        String userId,
                                                        String organizationId,
                                                        String groupId,
                                                        JSONObject preferences) {
        return factoryInstance.createAPI(PushGroupPreferencesRequest.class, accessToken,
                userId, organizationId, groupId, preferences.toString());
    }

    /**
     * The only builder that sends a single value and no access token.
     */
    public static Bundle getGroovesharkRealURLRequest(String songId) {
        return factoryInstance.createAPI(GetGroovesharkRealURLRequest.class, songId);
    }

    /**
     * Sends userId then deviceId, with no access token.
     */
    public static Bundle getObvaraNewChannelURLRequest(String userId, String deviceId) {
        return factoryInstance.createAPI(GetNewChannelRequest.class, userId, deviceId);
    }

    /**
     * userId goes first and networkAccessToken third, so the sequence differs from the parameter
     * list.
     */
    public static Bundle getLoginWithTokenRequest(String networkAccessToken,
                                                  String networkId,
                                                  String userId,
                                                  String permissions,
                                                  String userToken) {
        return factoryInstance.createAPI(LoginWithTokenRequest.class, userId, networkId, networkAccessToken,
                permissions, userToken);
    }

    /**
     * Values go in parameter order, ending with the group id.
     */
    public static Bundle getScheduledCountRequest(String accessToken, String userId, String organizationId, String groupId) {
        return factoryInstance.createAPI(GetScheduledCountRequest.class, accessToken, userId, organizationId, groupId);
    }
}
