/*
 * Signs the user in with Facebook, registers the resulting token with the app's server and returns
 * the new social account to the caller. onCreate logs out any earlier Facebook session and starts
 * a read-permission login. The SDK answers through onActivityResult, which forwards to
 * mCallbackManager and so reaches onSuccess, onCancel or onError. onSuccess either sends the token
 * to the server through the single HttpLoader or, when permissions are missing, starts a
 * publish-permission login and sets isRequestingPublishPermissions, which onActivityResult turns
 * into shouldDoRegisterWithToken for the following result. onLoadFinished parses the server JSON
 * and finishes with RESULT_OK and an account identifier, or with RESULT_CANCELED, an error toast
 * or a browse dialog; the three boolean flags are saved and restored across recreation.
 */
package com.obvara.android.obvara.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.api.services.GetUserInformationWS;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.util.MitoUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the Facebook login callback and as the loader callback for the server request, so
 * both result paths land in this one object.
 */
public class FacebookLoginActivity extends MitoActionBarActivity implements
LoaderManager.LoaderCallbacks<HttpResponse>, FacebookCallback<LoginResult> {

  /**
   * Extra name
   */
  public static final String SHOULD_DO_REGISTER = "shouldDoRegister";

  /**
   * Extra name
   */
  public static final String IS_REQUESTING_PUBLISH_PERMISSIONS = "isRequestingPublishPermissions";

  /**
   * Extra name for returned data
   **/
  public static final String ID = "id";

  /**
   * This is the only loader the activity starts; restarting it with the same ID replaces any
   * earlier request.
   */
  private static final int LOGIN_WITH_TOKEN_LOADER_ID = 1;

  /**
   * Group id where this social account will be added.
   **/
  private String mFromGroupID;
  /**
   * Keys of the server's login response read in onLoadFinished: an error object with a message, an
   * optional action object whose call_to_action value browse opens the browser dialog, and the
   * login boolean on success.
   */
  private final String ERROR = "error";
  private final String ACTION = "action";
  private final String CALL_TO_ACTION = "call_to_action";
  private final String CALL_TO_URL = "call_to_url";
  private final String CALL_TO_MESSAGE = "call_to_message";
  private final String BROWSE = "browse";
  private final String MESSAGE = "message";
  private final String LOGIN = "login";

  /**
   * These two flags run the publish fallback: onSuccess sets isRequestingPublishPermissions, and
   * onActivityResult then turns it into shouldDoRegisterWithToken so that the next result sends
   * the current token to the server.
   */
  private boolean shouldDoRegisterWithToken = false;
  private boolean isRequestingPublishPermissions = false;

  /**
   * Used to manage the result of the FB login
   */
  private CallbackManager mCallbackManager;

  /**
   * When true, a login only counts as granted if manage_pages and publish_pages are both present,
   * and the publish fallback asks for exactly these two.
   */
  private boolean requestPages = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved flags take precedence over the launching intent, so a recreated activity keeps the
    // pages request it started with.
    if (savedInstanceState != null) {
      shouldDoRegisterWithToken = savedInstanceState.getBoolean(
          SHOULD_DO_REGISTER, false);
      isRequestingPublishPermissions = savedInstanceState.getBoolean(
          IS_REQUESTING_PUBLISH_PERMISSIONS, false);
      requestPages = savedInstanceState.getBoolean(
          "add_pages_permissions", false);
    } else if (getIntent() != null) {
      requestPages = getIntent().getBooleanExtra("add_pages_permissions", false);
    }
    setContentView(R.layout.activity_facebook_login);
    // The group ID is read from the intent on every creation rather than saved, and is later
    // handed to the account factory on success.
    mFromGroupID = getIntent().getStringExtra(
        "from_group_extra");

    mCallbackManager = CallbackManager.Factory.create();

    LoginManager facebookLoginManager = LoginManager.getInstance();
    //Make sure we are clean
    facebookLoginManager.logOut();

    // The native Facebook app login is tried first, and the SDK falls back to its own login dialog
    // when that is not available.
    facebookLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);


    //Register callback to get responses from FB and start the login process
    facebookLoginManager.registerCallback(mCallbackManager, this);
    // This runs on every creation, including recreation, so each one logs out and starts a fresh
    // read-permission login.
    facebookLoginManager.logInWithReadPermissions(this, new ArrayList<String>(Arrays.asList("public_profile", "email", "user_photos")));

  }

  @Override
  public void onSuccess(LoginResult result) {
    LoginManager facebookLoginManager = LoginManager.getInstance();

    //The user might have given some permissions and we dont know about
    boolean hasPermissions = !AccessToken.getCurrentAccessToken().getPermissions().isEmpty();
    // Example: with public_profile and email granted, requestPages true and no manage_pages,
    // hasPermissions becomes false, and the fallback below asks for manage_pages and
    // publish_pages.
    if (requestPages) {
      // if we want extra permissions for pages we have to check every permission individually
      hasPermissions = hasPermissions
                       && AccessToken.getCurrentAccessToken().getPermissions().contains("manage_pages")
                       && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_pages");
    }

    if (hasPermissions) {
      // Only the permissions granted in this login are sent, joined into one string by
      // MitoUtils.getStringFromList.
      String fbToken = result.getAccessToken().getToken();
      doLoginWithTokenRequest(MitoUtils.getStringFromList(
          result.getRecentlyGrantedPermissions()), fbToken);
    } else {
      //If no permissions where granted, we ask the user for publish permissions. This way we ensure
      //publishing nor continue reading data while it was not granted.
      isRequestingPublishPermissions = true;
      // Without requestPages the list stays empty, so the publish login starts with no extra
      // permissions.
      ArrayList<String> permissions = new ArrayList<String>();
      if (requestPages) {
        permissions.add("manage_pages");
        permissions.add("publish_pages");
      }
      facebookLoginManager.logInWithPublishPermissions(this,
              permissions);
    }
  }

  @Override
  public void onCancel() {
    // Cancelling the Facebook login ends the activity without setting a result code here.
    finishWithSlide();
  }

  @Override
  public void onError(FacebookException error) {
    finishWithSlide();
  }

  /**
   * Does a web service call to our servers to login the user with the new
   * token.
   *
   * @param permissionsString
   *            permissionString that we want to send to our servers.
   * @param fbToken
   *            Token we want to send to our servers.
   */
  private void doLoginWithTokenRequest(String permissionsString, String fbToken) {
    final int loaderID = LOGIN_WITH_TOKEN_LOADER_ID;
    // The request bundle carries the Facebook token, the network type, the permission string, and
    // the app user's ID and access token from the AuthenticationManager.
    AuthenticationManager manager = AuthenticationManagerFactory
        .getAuthenticationManager(getInstance());

    String socialNetworkType = "facebook";
    String userID = manager.getUserID();
    String accessToken = manager.getAccessToken();
    Bundle args = RequestsHelper.getLoginWithTokenRequest(fbToken,
        socialNetworkType, userID, permissionsString, accessToken);
    // restartLoader is used so that a second call, for example from onActivityResult, replaces the
    // earlier request and runs with the new arguments.
    getSupportLoaderManager().restartLoader(loaderID, args, this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding comes first so that any flag set by the resulting Facebook callback is already in
    // place for the checks below.
    mCallbackManager.onActivityResult(requestCode, resultCode, data);
    // This is the result that follows a publish fallback: both flags are cleared, and the current
    // token is sent with all of its permissions rather than only the recently granted ones, after
    // which the SDK session is logged out.
    if (shouldDoRegisterWithToken) {
      isRequestingPublishPermissions = false;
      shouldDoRegisterWithToken = false;
      String fbToken = AccessToken.getCurrentAccessToken().getToken();
      doLoginWithTokenRequest(
          MitoUtils.getStringFromList(AccessToken.getCurrentAccessToken().getPermissions()),
          fbToken);

      LoginManager facebookLoginManager = LoginManager.getInstance();
      //Make sure we are clean
      facebookLoginManager.logOut();
    }
    // This is set only after the register step above, so the result that started the publish login
    // does not also trigger the register; the next result does.
    if (isRequestingPublishPermissions) {
      shouldDoRegisterWithToken = true;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These flags are saved so that the publish-fallback sequence and the pages request survive
    // recreation; onCreate reads them back.
    outState.putBoolean(SHOULD_DO_REGISTER, shouldDoRegisterWithToken);
    outState.putBoolean(IS_REQUESTING_PUBLISH_PERMISSIONS,
        isRequestingPublishPermissions);
    outState.putBoolean("add_pages_permissions",
        requestPages);
  }

  @Override
  public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
    //No check for id necessary as we have only one loader
    if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
      return new HttpLoader(FacebookLoginActivity.this, args);
    }
    // Without the URI key there is nothing to load, so no loader is created.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
    // Any status other than 200 skips parsing and finishes with RESULT_CANCELED.
    if (data.getCode() == HttpURLConnection.HTTP_OK) {
      try {
        JSONObject loginResponse = new JSONObject(data.getData());
        // An error object means the server refused the account, so the result is set to cancelled
        // before any dialog or toast is shown.
        if (loginResponse.has(ERROR)) {
          setResult(RESULT_CANCELED);
          JSONObject errorJson = loginResponse.getJSONObject(ERROR);
          String errorMsg = errorJson.getString(MESSAGE);
          boolean shownDialog = false;
          JSONObject actionJson = loginResponse.has(ACTION) ? loginResponse
              .getJSONObject(ACTION) : null;
              if (actionJson != null) {
                // All three action fields are read with getString, which throws JSONException if
                // one is missing; control then passes to the catch block and the activity stays
                // open.
                String actionCallToAction = actionJson
                    .getString(CALL_TO_ACTION);
                String actionCallToUrl = actionJson.getString(CALL_TO_URL);
                String actionCallToMessage = actionJson
                    .getString(CALL_TO_MESSAGE);
                if (actionCallToAction.equals(BROWSE)) {
                  doCallToBrowserAction(actionCallToUrl,
                      actionCallToMessage);
                  // The dialog now takes charge of finishing the activity, so the finish below is
                  // skipped.
                  shownDialog = true;
                }
              }

              if (errorMsg != null) {
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG)
                .show();
              }
              if (!shownDialog) {
                finishWithSlide();
              }
        } else {
          // Success needs login to be true and network to be facebook; otherwise only a generic
          // toast is shown and the activity stays open.
          Boolean loginRes = loginResponse.getBoolean(LOGIN);
          String network = loginResponse.getString("network");
          if (loginRes && network.equals("facebook")) {
            // User information is requested, then the account is built from the same login
            // response and the target group ID.
            GetUserInformationWS.doRequest(getApplicationContext());
            SocialAccountFactory factory = SocialAccountFactory.createFactory(this,
                "facebook");
            SocialAccount account = factory.createAccountFromLoginResponse(loginResponse, mFromGroupID);
            String responseId = loginResponse.getJSONObject("user")
                .optString("id");
            // The result for the caller holds the kind, an identifier built from the new account
            // and the user ID from the response under ID.
            Intent loginData = new Intent();
            loginData.putExtra("kind",
                "facebook");
            loginData.putExtra("account_identifier",
                SocialAccountIdentifier.buildFromSocialAccount(account));
            if (responseId != null) {
              loginData.putExtra(ID, responseId);
            }
            finishWithSlide(RESULT_OK, loginData);
          } else {
            showGenericError();
          }
        }
      } catch (JSONException e) {
        // A malformed response is only logged and reported; no result is set and the activity
        // stays open.
        Log.e("OBVARA ANDROID ", "Caught Exception", e);
        Crashlytics.getInstance().core.logException(e);
      }
    } else {
      //Request did not return 200 OK
      finishWithSlide(RESULT_CANCELED);
    }
  }

  /**
   * We just show the generic error, as describing the error would be too
   * technical.
   */
  private void showGenericError() {
    String erroMsg = getResources().getString(R.string.generic_request_error);
    Toast.makeText(this, erroMsg, Toast.LENGTH_LONG).show();
  }

  private void doCallToBrowserAction(final String url, String message) {
    ContextThemeWrapper ctw;
    // API 11 and above get the Holo light dialog theme; older devices use the plain light theme
    // without a title bar.
    if (Build.VERSION.SDK_INT >= 11) {
      ctw = new ContextThemeWrapper(this,
          android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    } else {
      ctw = new ContextThemeWrapper(this,
          android.R.style.Theme_Light_NoTitleBar);
    }
    AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
    // Each way out of the dialog ends the activity: Go opens the URL and then finishes, while
    // Cancel and the back key cancel the dialog, which runs the cancel listener that finishes.
    alert.setCancelable(true).setTitle(R.string.help).setMessage(message)
    .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        finishWithSlide();
      }
    })
    .setNegativeButton(R.string.cancel,
        new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
      }
    })
    .setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        finishWithSlide();
      }
    }).show();
  }

  @Override
  public void onBackPressed() {
    // Back skips the default handling and finishes with the slide animation instead.
    finishWithSlide();
  }

  @Override
  public void onLoaderReset(Loader<HttpResponse> arg0) {
    // We have only one loader with no dependencies
  }

}
