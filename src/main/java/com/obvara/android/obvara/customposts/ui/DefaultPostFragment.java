/*
 * Drives the post-composing screen: the text field, the post button, the row of account icons, the
 * media buttons and the scheduled-post counter. It keeps all of them in step with the shared
 * PostObject and the current Profile. Typing stores the text in PostObject and refreshes counters.
 * The post button either starts ObvaraPostActivity or opens a schedule fragment, and each result
 * returns through onActivityResult. A receiver registered on the activity turns named broadcasts
 * into UI refreshes. The loadingUserInfo flag blocks media clicks while user info loads, and
 * widget requests made during that time are parked in goToCamera and goToSearch until loading
 * finishes.
 */
package com.obvara.android.obvara.customposts.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.RequestsCodes;
import com.obvara.android.obvara.SliderFragmentManager;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.MitoBaseDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.media.IntentMediaBuilder;
import com.obvara.android.obvara.media.external.SearchMediaActivity;
import com.obvara.android.obvara.media.local.ImageGalleryActivity;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.impl.DefaultPostFooterFragment;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.obvara.plugins.ui.custompost.HashtagMentionInterface;
import com.obvara.android.obvara.plugins.ui.custompost.HashtagsMentionsFragment;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.post.ObvaraPostActivity;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.ObvaraLandingActivity;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.WelcomeActivity;
import com.obvara.android.obvara.ui.postbutton.howitworks.PostButtonHowItWorksActivity;
import com.obvara.android.obvara.ui.postbutton.setup.PostButtonSetupDialogFragment;
import com.obvara.android.obvara.ui.schedule.ScheduleDateFragment;
import com.obvara.android.obvara.ui.settings.AddChannelActivity;
import com.obvara.android.obvara.ui.settings.OrganizationSettingsActivity;
import com.obvara.android.obvara.util.DialogUtils;
import com.obvara.android.obvara.util.HorizontalLoadingView;
import com.obvara.android.obvara.util.MediaUtils;
import com.obvara.android.obvara.util.NetworkUtils;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.MitoExpandablePanel;
import com.obvara.android.obvara.widgets.OnAccountClickListener;
import com.obvara.android.obvara.widgets.OnAddAccountClickListener;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;
import com.obvara.android.obvara.widgets.OnShowFragment;
import com.obvara.android.obvara.widgets.PostEditInterface;
import com.obvara.android.obvara.widgets.SocialAccountsHeaderAdapter;
import com.obvara.android.obvara.widgets.postbutton.EVPPostButton;
import com.obvara.android.obvara.widgets.views.EVPStatusBarIcon;
import com.obvara.android.obvara.widgets.views.EVPTextLengthView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.Iterator;

/**
 * Compose fragment built on SliderFragmentManager. The activity it attaches to must implement
 * OrganizationSettingsActivity.OnClickSettingsListener and PostObject.MitoPostObjectListener, or
 * onAttach throws. Most views are only found in onCreateView and onFooterViewCreated, so helpers
 * that touch them either check for null or must run after those calls.
 */
public class DefaultPostFragment extends SliderFragmentManager
        implements OnShowFragment, HashtagMentionInterface, PostEditInterface, OnChildFragmentShowCallBack, OnAccountClickListener, OnAddAccountClickListener {

    /**
     * Tag of the ShowAllNetworksFragment that onViewCreated puts into
     * R.id.show_all_networks_content through the child fragment manager.
     */
    public static final String SHOW_ALL_NETWORKS_FRAGMENT = "SHOW_ALL_NETWORKS_FRAGMENT";

    private ImageView deletePostButton;
    private EVPPostButton postButton;
    private EVPTextLengthView obvaraTextLenghtView;
    private EVPStatusBarIcon showCameraButton;
    private EVPStatusBarIcon showSearchButton;
    private OrganizationSettingsActivity.OnClickSettingsListener mOnClickSettingsListener;
    private SocialAccountsHeaderAdapter socialAccountsHeaderAdapter;
    private PostObject.MitoPostObjectListener mPostObjectListener;
    /**
     * Set when a widget asks for the camera while user info is still loading.
     * performPendingWidgetActions acts on it and then clears it.
     */
    private boolean goToCamera;
    private boolean goToSearch;

    /**
     * Top panel for network status. showTopNetworkOffline collapses it or opens it.
     */
    private MitoExpandablePanel networkConnectionStatusPanel;

    /**
     * Free-plan threshold. When the group's post count reaches this value after a post returns,
     * the count is reset and ObvaraLandingActivity is shown.
     */
    public static final int LANDING_POST_COUNT = 10;

    /**
     * True between the "on_user_info_started" and "on_user_info_completed" broadcasts. While it is
     * true, onClick ignores presses and widget actions are deferred.
     */
    private boolean loadingUserInfo = false;

    private final static String RECREATING = "RECREATING";

    private AdView mFBAdView;

    /**
     * The activity passed to onAttach. onActivityResult and the delayed landing runnable use it in
     * place of getActivity().
     */
    private Activity mListener;

    /**
     * Holds the hashtag and mention lists. While it is VISIBLE, the length counter is frozen and
     * the back press is claimed by this fragment.
     */
    private View hashtagsMentionsContainer;

    /**
     * Auth
     **/
    private AuthenticationManager authManager;

    /**
     * Tag and back-stack name of the ScheduleDateFragment, so that handleBackPressed's
     * popBackStack removes it.
     */
    public static final String SCHEDULE_FRAGMENT_TAG = "SCHEDULE_FRAGMENT_TAG";

    /**
     * Camera
     **/
    private Uri fileUri;

    /**
     * Tags used to find the hashtag and mention HashtagsMentionsFragment instances in the child
     * fragment manager.
     */
    private static final String HASHTAGS_FRAGMENT = "hashtags_fragment";
    private static final String MENTIONS_FRAGMENT = "mentions_fragment";

    /**
     * Mirrors every edit of the post field into PostObject. It is attached in onResume and removed
     * in onPause, so setText calls made while the fragment is not resumed do not run it. One such
     * call is updatePostText from onCreateView.
     */
    private TextWatcher postEditTextWatcher = new TextWatcher() {
        // Length of the text after the previous change. It lets afterTextChanged detect changes
        // from empty to non-empty and back.
        int lastLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The swipe hint is only considered once the text is longer than 5 characters. On the
            // first such change authManager may still be null; that call only fetches the manager,
            // so the toast can appear from the next change on. For example, typing "Hello!"
            // fetches the manager, and the seventh character may show the hint.
            if (s.length() > 5) {

                if (authManager == null) {
                    authManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
                } else {
                    PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
                    //show the swipe hint once per post while the user has seen it fewer than 5 times
                    if (!pm.didShowHintInThisPost() && authManager.getUserSwipeHintCount() < 5) {
                        Toast.makeText(getActivity(), R.string.swipe_to_custom_hint, Toast.LENGTH_LONG).show();
                        pm.setDidShowHintInThisPost(true);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change becomes the default text, and overrideCustomTextsWithDefaultText then
            // copies it over the per-network texts. This is why focusing the field first asks
            // before discarding customised texts.
            PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
            String text = s.toString();
            pm.setDefaultText(text);
            pm.overrideCustomTextsWithDefaultText();

            ((ObvaraMainActivity) getActivity()).restartShouldUpdateViewArray();

            refreshObvaraTextLengthView();
            int length = text.length();
            // The delete button only needs a refresh when the field goes from empty to non-empty
            // or the other way. For example, typing "a" into an empty field gives length 1 with
            // lastLength 0, so it refreshes. Typing "b" next gives 2 with lastLength 1, so it does
            // not.
            if (length == 0 || lastLength == 0) {
                refreshDeleteButton();
            }

            // The post count is also refreshed whenever the text reaches 280 characters or more,
            // besides the empty and non-empty transitions.
            if (length == 0 || lastLength == 0 || length >= 280) {
                updatePostCount();
            }

            // Must be updated last, because both checks above compare against the previous length.
            this.lastLength = length;
        }
    };

    /**
     * Created in onCreate. It is used for the delayed landing screen and the delayed removal of
     * the header progress.
     */
    protected Handler viewHandler;

    /**
     * Badge with the group's scheduled-post count. updateSchedulePostLimit sets it and does
     * nothing while it is still null.
     */
    private TextView scheduleLimitCounter;

    //REQUEST CODES
    private final int REQUEST_POST_BUTTON_SETUP = 700;

    /**
     * Asks the activity to drop the current post object. It then puts focus and the keyboard back
     * on the empty field.
     */
    private View.OnClickListener deletePostButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPostObjectListener != null) {
                mPostObjectListener.onShouldDeletePostObject();
            }
            //Post text requests focus
            postEditText.requestFocus();
            ViewUtils.showKeyboard(getActivity(), postEditText);
        }
    };

    /**
     * Long-pressing the camera icon goes straight to the camera app, skipping the gallery, unless
     * user info is loading. It returns true so the press is consumed.
     */
    private View.OnLongClickListener onCameraButtonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!loadingUserInfo) {
                takeAPicture();
            }
            return true;
        }
    };

    /**
     * Hides the keyboard first and opens the activity menu 100 ms later.
     */
    private View.OnClickListener onClickSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ViewUtils.hideKeyboard(getActivity(), postEditText);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnClickSettingsListener.onClickMenuButton();
                }
            }, 100);
        }
    };

    /**
     * Callbacks from the post button. They are also called directly from onActivityResult when the
     * setup dialog returns a choice.
     */
    private EVPPostButton.EVPPostButtonListener evpPostButtonListener = new EVPPostButton.EVPPostButtonListener() {
        @Override
        public void onShouldPostNow(EVPPostButton postButton) {
            // Clearing the default schedule date makes the post go out immediately instead of at a
            // date chosen earlier.
            PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
            pm.setDefaultScheduleDate(null);
            post();
        }

        @Override
        public void onShouldSchedulePost(EVPPostButton postButton) {
            ViewUtils.hideKeyboard(getActivity(), postEditText);

            // The schedule screen is only added while the button is enabled. It goes onto the
            // child back stack under SCHEDULE_FRAGMENT_TAG with enter and pop animations.
            if (postButton.isEnabled()) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.start, 0, 0, R.anim.end);
                ft.add(R.id.obvara_main_default_fragment, ScheduleDateFragment.getInstance(), SCHEDULE_FRAGMENT_TAG);
                ft.addToBackStack(SCHEDULE_FRAGMENT_TAG);
                ft.commit();
            }
        }

        @Override
        public void onShouldShowHowButtonWorks(EVPPostButton postButton) {
            ViewUtils.hideKeyboard(getActivity(), postEditText);
            // The activity is started 150 ms after hiding the keyboard, with a fade transition.
            final Intent intent = new Intent(getActivity().getApplicationContext(), PostButtonHowItWorksActivity.class);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    MitoAnimationHelper.fade(getActivity());
                }
            }, 150);
        }

        @Override
        public void onShouldAskWhatToDo(EVPPostButton postButton) {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Any existing "setupButtonDialog" is removed in the same transaction that shows the
            // new one, so only one copy is ever on screen.
            Fragment prev = fragmentManager.findFragmentByTag("setupButtonDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            PostButtonSetupDialogFragment newFragment = PostButtonSetupDialogFragment.newInstance();
            // With this target, the dialog's result reaches onActivityResult with
            // REQUEST_POST_BUTTON_SETUP.
            newFragment.setTargetFragment(DefaultPostFragment.this, REQUEST_POST_BUTTON_SETUP);
            newFragment.show(ft, "setupButtonDialog");
        }
    };

    /*****************************************************************************
     * LIFE CYCLE METHODS
     *****************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The header loading bar got its width from the display width when it was added. On a
        // configuration change it is removed and not rebuilt.
        super.onConfigurationChanged(newConfig);

        if(getView()!=null) {
            ViewGroup pluginsContainer = (ViewGroup) getView().findViewById(R.id.pluginsContainer);
            //remove links loading view
            View loadingView = pluginsContainer.findViewById(R.id.loading_view);

            if (loadingView != null) {
                pluginsContainer.removeView(loadingView);
            }
        }
    }

    /**
     * Supplies DefaultPostFooterFragment as the footer. onClick later looks the footer up in
     * R.id.customFooter as a PostFooterFragment.
     */
    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return DefaultPostFooterFragment.class;
    }


    /**
     * Collapses the status panel when the argument is true and opens it when it is false. The
     * connectivity broadcast passes its "MESSAGE" flag straight in. onActivityCreated passes false
     * one second after finding no network. Nothing happens before setupTopPanelsView has found the
     * panel.
     */
    private void showTopNetworkOffline(boolean offline) {
        if (this.networkConnectionStatusPanel != null) {
            if (offline)
                this.networkConnectionStatusPanel.collapse();
            else
                this.networkConnectionStatusPanel.open();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both listener casts sit inside one try. If either interface is missing, the error is
        // logged to Crashlytics and a ClassCastException is thrown again, so the fragment never
        // runs with a partial listener.
        mListener = activity;
        try {
            mOnClickSettingsListener = (OrganizationSettingsActivity.OnClickSettingsListener) activity;
            mPostObjectListener = (PostObject.MitoPostObjectListener) activity;
        } catch (ClassCastException e) {
            Crashlytics.getInstance().core.logException(e);
            throw new ClassCastException(activity.toString()
                    + " must implement SettingsFragment.OnClickSettingsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewHandler must exist before any broadcast or activity result that posts to it.
        viewHandler = new Handler();
        if (savedInstanceState != null) {
            // fileUri is restored so that, if the activity was recreated while the camera app was
            // open, the capture result can still find the output file.
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup order matters. The views are found first, then updatePostStatusBar reads them.
        // At this point it usually returns early, because the camera and search icons only arrive
        // with the footer in onFooterViewCreated.
        View v = inflater.inflate(R.layout.default_post_fragment, container, false);

        //full container
        hashtagsMentionsContainer = v.findViewById(R.id.container);

        setupPluginsBar(v);
        setupSettingsButton(v);
        setupPostBar(v);
        setupTopPanelsView(v);
        setupPostStatus(v);
        setupPostEditText(v);
        setupScheduleCounter(v);
        updatePostStatusBar();
        inflateCustomFooterFragment();

        // The saved PostObject text is pushed into the field only on first creation. On recreation
        // the field is left as it is.
        if (savedInstanceState == null)
            updatePostText();

        return v;
    }

    /**
     * Sets up the footer's banner ad for free-plan organisations. For any other plan it hides the
     * ad container and shrinks the footer.
     */
    private void setupFacebookAd(final View CustomFooter) {

        if (CustomFooter == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if(CustomFooter.findViewById(R.id.facebook_banner_container) == null){
            return;
        }

        // isBasic becomes true only when the profile, group and organisation are all present and
        // the billing plan is free. Any exception on the way is printed and leaves it false, so
        // the ad is hidden.
        boolean isBasic = false;
        try {
            Profile currentProfile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();
            if (currentProfile != null && currentProfile.getGroup() != null && currentProfile.getGroup().getOrganization() != null && currentProfile.getGroup().getOrganization().getBillingPlan().isFree()) {
                isBasic = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final LinearLayout adContainer = (LinearLayout) CustomFooter.findViewById(R.id.facebook_banner_container);

        if (!isBasic) {
            //collapse CustomFooter and set gone adContainer
            FrameLayout footer = (FrameLayout) getView().findViewById(R.id.customFooter);
            if (footer != null) {
                ViewGroup.LayoutParams params = footer.getLayoutParams();
                // The footer height becomes the header_and_footer_height dimension, in pixels,
                // minus 50 pixels.
                params.height = (int) (getResources().getDimension(R.dimen.header_and_footer_height) - 50);
                footer.setLayoutParams(params);
            }
            adContainer.setVisibility(View.GONE);
            return;
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }


        // To Turn on test ads, with GPS_AD_ID for your test devices.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Instantiate an AdView view
        mFBAdView = new AdView(getActivity(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // The banner is added to the container before loading, and mFBAdView is kept so that
        // onDestroy can destroy it.
        adContainer.addView(mFBAdView);

        final AdView finalAdView = mFBAdView;

        mFBAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // If the ad fails to load, the empty container is hidden. Any exception from that
                // is ignored.
                try {
                    adContainer.setVisibility(View.GONE);
                } catch (Exception ignore) {

                }

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        finalAdView.loadAd();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When there is no connection at start, the status panel is opened one second later
        // through showTopNetworkOffline(false).
        if (!NetworkUtils.isNetworkConnection(getActivity().getApplicationContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTopNetworkOffline(false);
                }
            }, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //setup listeners
        registerReceivers();

        //send post fragment init broadcast
        BroadcastSender.sendOnDefaultPostFragmentInitBroadcast(getActivity());

        // replace is used instead of add, so the container holds exactly one
        // ShowAllNetworksFragment under SHOW_ALL_NETWORKS_FRAGMENT.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.show_all_networks_content, new ShowAllNetworksFragment(), SHOW_ALL_NETWORKS_FRAGMENT);
        ft.commit();

        //get user session
        Profile currentProfile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();
        // Without a current profile the header is left alone. It is filled later, when
        // "redraw_default_fragment" or the user-info completion arrives.
        if (currentProfile != null) {
            updateUI(getView());
        }

        performWidgetAction();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addTextChangedListener in onResume, so the watcher is never attached twice.
        postEditText.removeTextChangedListener(postEditTextWatcher);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(RECREATING, true);
        outState.putParcelable("fileUri", fileUri);
    }

    /**
     * Acts on the widget request recorded by ObvaraMainActivity. Compose only focuses the field
     * after 250 ms. Photo or search presses the matching icon after 150 ms. If user info is still
     * loading at that moment, a flag is set instead and performPendingWidgetActions handles it
     * later.
     */
    public void performWidgetAction() {
        ObvaraMainActivity mainActivity = (ObvaraMainActivity) getActivity();
        if (mainActivity.hasWidgetActionCompose() && postEditText != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getEditText().requestFocus();
                    ViewUtils.showKeyboard(getActivity(), postEditText);
                }
            }, 250);

        } else if (mainActivity.hasWidgetActionTakePhoto()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loadingUserInfo) {
                        getEditText().clearFocus();
                        ViewUtils.hideKeyboard(getActivity(), postEditText);
                        onClick(showCameraButton);
                    } else {
                        goToCamera = true;
                    }
                }
            }, 150);

        } else if (mainActivity.hasWidgetActionSearch()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loadingUserInfo) {
                        getEditText().clearFocus();
                        ViewUtils.hideKeyboard(getActivity(), postEditText);
                        onClick(showSearchButton);
                    } else {
                        goToSearch = true;
                    }
                }
            }, 150);

        }
    }

    /**
     * Runs on the "redrawPlugin" and "on_user_info_completed" broadcasts. Each flag is cleared
     * after its click so the action runs only once.
     */
    public void performPendingWidgetActions() {

        if (goToCamera) {
            onClick(showCameraButton);
            goToCamera = false;
        }
        if (goToSearch) {
            onClick(showSearchButton);
            goToSearch = false;
        }
    }

    /**
     * On failure it falls back to the profile stored in the database. If there is still no
     * profile, every piece of session state is wiped: DAO data, auth information, the post object
     * and the profile manager. The user is then sent to WelcomeActivity in a new cleared task, and
     * the current task is finished.
     */
    public void onUserInfoRequestCompleted(Intent intent) {
        final boolean success = intent.getBooleanExtra("success", false);

        if (success) {
            onUserInfoCompleted();
        } else {
            UserProfileManager upm = UserProfileManager.getInstance(getActivity());
            if (upm.getCurrentProfile() == null) {
                upm.createFromDatabase();
            }

            if (upm.getCurrentProfile() == null) {
                MitoBaseDAO dao = new MitoBaseDAO(getActivity());
                dao.clearUserSessionData();
                AuthenticationManagerFactory.getAuthenticationManager(getActivity()).removeAllInformation();
                PostObject.getInstance(getActivity()).delete();
                upm.clear();
                Intent intentWelcome = new Intent(getActivity(), WelcomeActivity.class);
                intentWelcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentWelcome);
                MitoAnimationHelper.slideOut(getActivity());
                ActivityCompat.finishAffinity(getActivity());
            } else {
                onUserInfoCompleted();
            }
        }
    }

    /**
     * Shared end of both user-info paths. It refreshes the header, rebinds the schedule counter
     * and removes the loading bar added by showHeaderProgress.
     */
    public void onUserInfoCompleted() {
        Profile currentProfile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();

        if (currentProfile != null) {
            updateUI(getView());
        }

        updatePostStatusBar();
        final View v = getView();
        if (v != null) {
            setupScheduleCounter(v);
            hideHeaderProgress(v);
        }
    }

    /**
     * The action strings must match the senders' strings exactly, character for character,
     * including their spelling.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("uptate_header_bar_account");
        filter.addAction("uptate_post_count");
        filter.addAction("update_post_text");
        filter.addAction("updateFriendsOnUI");
        filter.addAction("updateHashTagsOnUI");
        filter.addAction("on_user_info_started");
        filter.addAction("update_scheduled_count");
        filter.addAction("updatePluginsUrlImages");
        filter.addAction("updateMediaObjectOnUI");
        filter.addAction("on_user_info_completed");
        filter.addAction("redraw_default_fragment");
        filter.addAction("redrawPlugin");
        filter.addAction("mito_internet_connection_status");

        getActivity().registerReceiver(updateUICallBackBr, filter);
    }

    /**
     * Runs on the main thread for each registered action and sends it to the matching refresh.
     */
    private BroadcastReceiver updateUICallBackBr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentManager fManager = getChildFragmentManager();
            switch (intent.getAction()) {
                case "redraw_default_fragment":
                    updateUI(getView());
                    break;
                case "redrawPlugin":
                    redrawAccountsBar();
                    updatePostCount();

                    updatePanelDisplayName(getView());
                    performPendingWidgetActions();
                    break;
                case "mito_internet_connection_status":
                    boolean isConnected = intent.getBooleanExtra("MESSAGE", false);
                    // The "MESSAGE" extra defaults to false when it is missing.
                    showTopNetworkOffline(isConnected);
                    break;
                case "uptate_post_count":
                    updatePostCount();
                    break;
                case "update_scheduled_count":
                    updateSchedulePostLimit();
                    break;
                case "update_post_text":
                    updatePostText();
                    break;
                case "uptate_header_bar_account":
                    String key = intent.getStringExtra("key");
                    updateInuse(key);
                    break;
                case "updatePluginsUrlImages":
                    socialAccountsHeaderAdapter.updateAccountsImages();
                    break;
                case "updateHashTagsOnUI":
                    HashtagsMentionsFragment fragment = (HashtagsMentionsFragment) fManager.findFragmentByTag(HASHTAGS_FRAGMENT);
                    if (fragment != null && fragment.getMode() != HashtagsMentionsFragment.Modes.NONE_MODE) {
                        // An empty query reloads the whole list. This only happens while the
                        // hashtag fragment exists and is not in NONE_MODE.
                        fragment.loadItems("");
                    }
                    break;
                case "updateFriendsOnUI":
                    String type = intent.getStringExtra("kind");
                    // Only the "twitter" kind reloads the mentions list. Friends of other kinds
                    // are ignored here.
                    if (type.equals("twitter")) {
                        HashtagsMentionsFragment fragmentMemtions = (HashtagsMentionsFragment) fManager.findFragmentByTag(MENTIONS_FRAGMENT);
                        if (fragmentMemtions != null && fragmentMemtions.getMode() != HashtagsMentionsFragment.Modes.NONE_MODE) {
                            fragmentMemtions.loadItems("");
                        }
                    }
                    break;
                case "updateMediaObjectOnUI":
                    updatePostCount();
                    updatePostStatusBar();
                    break;
                case "on_user_info_started":
                    loadingUserInfo = true;

                    if (getView() != null) {
                        showHeaderProgress(getView());
                    }
                    break;

                case "on_user_info_completed":
                    // The flag is cleared before the completion handling and the pending widget
                    // actions run. onClick refuses to act while it is true, so the other order
                    // would drop the deferred click.
                    loadingUserInfo = false;

                    onUserInfoRequestCompleted(intent);
                    performPendingWidgetActions();
                    break;

            }
        }

    };

    /**
     * Rebuilds the account icons. It does nothing before setupPluginsBar has created the adapter.
     */
    private void redrawAccountsBar() {
        if (socialAccountsHeaderAdapter != null) {
            socialAccountsHeaderAdapter.createAccountsViews();
        }
    }

    /*****************************************************************************
     * SETUP METHODS
     *****************************************************************************/
    private void setupSettingsButton(View v) {

        RelativeLayout menuSettingsContainer = (RelativeLayout) v.findViewById(R.id.btnSettings);
        menuSettingsContainer.setOnClickListener(onClickSettingsListener);

    }

    private void setupPluginsBar(View v) {
        //setup plugins bar
        ViewGroup backgroundContainer = (ViewGroup) v.findViewById(R.id.pluginsList);
        // The adapter draws the account icons into R.id.pluginsList and reports taps back through
        // onAccountClick and onAddAccountButtonClick.
        socialAccountsHeaderAdapter = new SocialAccountsHeaderAdapter(getActivity().getApplicationContext(), backgroundContainer);
        socialAccountsHeaderAdapter.setOnAccountClickListener(this);
        socialAccountsHeaderAdapter.setOnPluginClickListener(this);
    }

    /**
     * Handles "uptate_header_bar_account". The status bar is refreshed, then only the icon for the
     * given key is redrawn.
     */
    private void updateInuse(String key) {
        //update buttons when using header adapter
        updatePostStatusBar();
        if (socialAccountsHeaderAdapter != null) {
            socialAccountsHeaderAdapter.updateAccountView(key);
        }
    }

    private void setPostCount(int count) {
        if (postButton != null) {
            postButton.setPostCount(count);
        }
    }


    /**
     * Checks every account of the current profile against its network's text limit. Each failing
     * Pinterest, LinkedIn or LinkedIn pages account shows its own toast, and the loop does not
     * stop at the first one. "linkedinpages" uses LinkedInPlugin's limit. Other kinds are never
     * checked. With no profile the result is false.
     */
    private boolean hasWarningForNetworks() {
        PostObject pm = PostObject.getInstance(getActivity());

        UserProfileManager upm = UserProfileManager.getInstance(getActivity());
        Profile p = upm.getCurrentProfile();
        boolean result = false;

        if (p != null) {
            for (SocialAccount account : p.getSocialAccounts()) {
                switch (account.getKind()) {
                    case "pinterest":
                        if (!pm.doesPostTextOnNetworkMatchesLimit(account, PinterestPlugin.MAX_POST_SIZE)) {
                            Toast.makeText(getActivity(), R.string.pinterest_text_limit, Toast.LENGTH_SHORT).show();
                            result = true;
                        }
                        break;
                    case "linkedin":
                        if (!pm.doesPostTextOnNetworkMatchesLimit(account, LinkedInPlugin.MAX_POST_SIZE)) {
                            Toast.makeText(getActivity(), R.string.linkedin_text_limit, Toast.LENGTH_SHORT).show();
                            result = true;
                        }
                        break;
                    case "linkedinpages":
                        if (!pm.doesPostTextOnNetworkMatchesLimit(account, LinkedInPlugin.MAX_POST_SIZE)) {
                            Toast.makeText(getActivity(), R.string.linkedincompanies_text_limit, Toast.LENGTH_SHORT).show();
                            result = true;
                        }
                        break;
                }
            }
        }

        return result;
    }


    /**
     * Posts only when the button exists and is enabled and no network exceeds its limit. It
     * requires a current profile, because the group is read without a null check.
     */
    public void post() {
        if (postButton == null) {
            return;
        }

        if (!postButton.isEnabled()) {
            return;
        }

        ViewUtils.hideKeyboard(getActivity(), postEditText);
        if (hasWarningForNetworks()) {
            return;
        }

        if (authManager == null) {
            authManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        }
        if (authManager != null) {

            // The swipe-hint counter grows by one per post up to 6 and then stays there. For
            // example, 5 becomes 6, and 6 is stored again as 6. The watcher stops showing the hint
            // once the counter reaches 5.
            long count = authManager.getUserSwipeHintCount();

            if (count <= 5) {
                count++;
            }

            authManager.setUserSwipeHintCount(count);

        }
        UserProfileManager upm = UserProfileManager.getInstance(getActivity());
        Group group = upm.getCurrentProfile().getGroup();

        // On a free plan the group post count is incremented before the post activity even starts.
        // onActivityResult compares it with LANDING_POST_COUNT.
        if (group.getOrganization().getBillingPlan().isFree()) {
            group.incrementPostCount();
        }

        Intent intent = new Intent();

        intent.setClass(getActivity(), ObvaraPostActivity.class);
        intent.putExtra("ACTION", "POST_ACTION");
        startPostActivity(intent);
    }


    private void setupPostBar(View v) {
        postButton = (EVPPostButton) v.findViewById(R.id.postButton);

        postButton.setListener(evpPostButtonListener);
    }

    /**
     * The post activity is started 250 ms later, giving the keyboard hidden in post() time to
     * close. Its result comes back under POST_REQUEST_CODE.
     */
    private void startPostActivity(final Intent intent) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, ObvaraPostActivity.POST_REQUEST_CODE);
                MitoAnimationHelper.slideIn(getActivity());
            }
        }, 250);
    }


    private void setupTopPanelsView(View v) {
        this.networkConnectionStatusPanel = (MitoExpandablePanel) v.findViewById(R.id.slide_network_status);

        final SlidingUpPanelLayout slidingUpPanelLayoutP = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);

        slidingUpPanelLayoutP.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The arrow points up while the panel is moving and down once it is collapsed.
                // Expanded, anchored and hidden states leave the icon as it is.
                ImageView arrow = (ImageView) panel.findViewById(R.id.arrow);
                arrow.setImageResource(R.drawable.icon_arrow_up);
            }

            @Override
            public void onPanelExpanded(View panel) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                ImageView arrow = (ImageView) panel.findViewById(R.id.arrow);
                arrow.setImageResource(R.drawable.icon_arrow_down);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        View viewA = v.findViewById(R.id.expand_arrow);
        if (viewA != null) {
            viewA.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The toggle waits 200 ms after the press and runs only if the panel is not
                    // being dragged by then. Returning false leaves the touch free for the sliding
                    // layout to handle as a drag.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean isDraging = slidingUpPanelLayoutP.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING;
                                if (!isDraging)
                                    switchPanelState();


                            }
                        }, 200);
                    }

                    return false;
                }
            });
        }
    }

    /**
     * COLLAPSED switches to EXPANDED, and every other state, including DRAGGING or ANCHORED,
     * switches to COLLAPSED. It needs the view to exist.
     */
    public void switchPanelState() {
        SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Needs a current profile. It writes the profile name into R.id.group_name.
     */
    private void updatePanelDisplayName(View v) {

        UserProfileManager upm = UserProfileManager.getInstance(getActivity());

        String displayName = upm.getCurrentProfile().getName();

        TextView panelPanelDisplayName = (TextView) v.findViewById(R.id.group_name);
        panelPanelDisplayName.setText(displayName);
    }


    private void setupPostEditText(View v) {

        postEditText = (EditText) v.findViewById(R.id.postEditText);
        // When the field gains focus, customised per-network texts are either protected by the
        // confirmation dialog, if they changed, or discarded at once. Editing always starts from
        // the default text.
        postEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((ObvaraMainActivity) getActivity()).customsTextHasChanged()) {
                    showModifyCustomsTextDialog();
                } else if (hasFocus) {
                    //clear post join when modifing it
                    PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
                    pm.clearCustomNetworksText();
                }
            }
        });
    }

    /**
     * Loads the stored default text into the field, puts the cursor at the end and focuses it. A
     * null text leaves the field unchanged.
     */
    private void updatePostText() {
        PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());

        if (pm != null) {
            String postText = pm.getDefaultText();
            if (postText != null) {
                postEditText.setText(postText);
                postEditText.setSelection(postText.length());

                //Post text requests focus
                postEditText.requestFocus();
                ViewUtils.showKeyboard(getActivity(), postEditText);
            }
        }
    }

    /**
     * Confirming clears the customised texts and tells the activity's pager to refresh before
     * editing continues. Cancelling takes focus away, so the next focus asks again.
     */
    protected void showModifyCustomsTextDialog() {
        DialogUtils.showDialogCancelDone(getActivity(),
                getString(R.string.obvara),
                getString(R.string.override_customs_warning), R.string.modify, R.string.cancel,
                new DialogUtils.OnDoneClickListener(){
                    @Override
                    public void onClickDoneDialog() {
                        //clear post join when modifing it
                        PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
                        pm.clearCustomNetworksText();
                        ((ObvaraMainActivity) getActivity()).updateViewPagerOnModifyPost();

                        //show default fragment and keyboard
                        postEditText.requestFocus();
                        ViewUtils.showKeyboard(getActivity(), postEditText);

                    }
                },
                new DialogUtils.OnCancelClickListener() {
                    @Override
                    public void onClickCancelDialog() {
                        //this clears the focus on postEditText
                        postEditText.clearFocus();
                        ViewUtils.hideKeyboard(getActivity(), postEditText);
                    }
                });
    }

    /**
     * The delete button and the length counter must be found here before updatePostStatusBar can
     * do anything.
     */
    private void setupPostStatus(View v) {
        //delete post button
        deletePostButton = (ImageView) v.findViewById(R.id.deletePostButton);
        obvaraTextLenghtView = (EVPTextLengthView) v.findViewById(R.id.obvara_text_lenght_item);
        deletePostButton.setOnClickListener(deletePostButtonListener);
    }

    /**
     * Rebinds the counter view and shows the current count at once. onUserInfoCompleted calls it
     * again once the group data has arrived.
     */
    private void setupScheduleCounter(View v) {
        scheduleLimitCounter = (TextView) v.findViewById(R.id.scheduled_counter_label);
        updateSchedulePostLimit();
    }

    /**
     * The bottom status bar is made INVISIBLE while the hashtag and mention container shows. It
     * keeps its space, so the layout does not move.
     */
    @Override
    protected void showContainer() {

        super.showContainer();
        if( getView() != null) {
            getView().findViewById(R.id.postBaseStatusBarLayout).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onContainerGone() {
        super.onContainerGone();
        if (getView() != null) {
            getView().findViewById(R.id.postBaseStatusBarLayout).setVisibility(View.VISIBLE);
        }
        // The delete button hides while either list fragment is visible, so it is checked again
        // once the container is gone.
        refreshDeleteButton();
    }

    @Override
    public void showMentionsFragment() {
        showContainer();

        // Any old mentions fragment is removed first. The first "twitter" account found is passed
        // under "account_identifier", and the loop stops there. With no such account, the
        // argument-less version from the superclass is shown.
        Iterator<SocialAccount> it = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getSocialAccounts().iterator();
        boolean thereIsAnActiveTwitterAccount = false;

        removeFragmentByTag(MENTIONS_FRAGMENT);

        while (!thereIsAnActiveTwitterAccount && it.hasNext()) {
            SocialAccount a = it.next();
            if ("twitter".equals(a.getKind())) {
                thereIsAnActiveTwitterAccount = true;
                Bundle b = new Bundle();
                b.putParcelable("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(a));
                super.showMentionsFragment(b);
            }
        }

        if (!thereIsAnActiveTwitterAccount) {
            super.showMentionsFragment();
        }

    }

    @Override
    public void showHashtagFragment() {
        showContainer();

        // Works like showMentionsFragment, but for the hashtag fragment, and stops at the first
        // "twitter" account.
        Iterator<SocialAccount> it = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getSocialAccounts().iterator();
        boolean thereIsAnActiveTwitterAccount = false;
        removeFragmentByTag(HASHTAGS_FRAGMENT);

        while (!thereIsAnActiveTwitterAccount && it.hasNext()) {
            SocialAccount a = it.next();
            if ("twitter".equals(a.getKind())) {
                thereIsAnActiveTwitterAccount = true;
                Bundle b = new Bundle();
                b.putParcelable("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(a));
                super.showHashtagFragment(b);
            }
        }

        if (!thereIsAnActiveTwitterAccount) {
            super.showHashtagFragment();
        }
    }

    /**
     * Empties the field, logging any exception to Crashlytics, and refreshes the post count and
     * the status bar even when clearing failed.
     */
    public void onPostDeleted() {
        try {
            if (postEditText != null) {
                postEditText.setText("");
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
        updatePostCount();
        updatePostStatusBar();
    }

    /**
     * Returns the raw field length, or PostObject's main Twitter text length when the profile has
     * any "twitter" account, in use or not.
     */
    private int getTextLenght() {
        int res = getEditText().getText().length();
        Profile profile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();
        if (profile != null && profile.hasAccountsWithKind("twitter")) {
            PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
            res = pm.getMainTwitterTextLength();
        }
        return res;
    }

    /**
     * Returns until all four views exist, because the camera and search icons only arrive in
     * onFooterViewCreated. Each icon is marked selected when the post holds media of its kind:
     * local media for the camera, external media for search.
     */
    private void updatePostStatusBar() {
        if (showCameraButton == null || showSearchButton == null || deletePostButton == null || obvaraTextLenghtView == null) {
            return;
        }

        PostObject postMngr = PostObject.getInstance(getActivity().getApplicationContext());
        refreshDeleteButton();

        boolean haveLocalMedia = postMngr.hasAnyLocalMediaType();
        showCameraButton.setSelectedCount(haveLocalMedia);
        showCameraButton.setSelected(haveLocalMedia);
        boolean haveExternalMedia = postMngr.hasAnyExternalMediaType();
        showSearchButton.setSelectedCount(haveExternalMedia);
        showSearchButton.setSelected(haveExternalMedia);

        refreshObvaraTextLengthView();
    }

    /**
     * The button is hidden when the post is empty or while a hashtag or mention list is visible.
     * Visibility is only set when it actually changes.
     */
    private void refreshDeleteButton() {
        PostObject postMngr = PostObject.getInstance(getActivity().getApplicationContext());


        FragmentManager fManager = getChildFragmentManager();
        HashtagsMentionsFragment fragmentHashtags = (HashtagsMentionsFragment) fManager.findFragmentByTag(HASHTAGS_FRAGMENT);
        HashtagsMentionsFragment fragmentMentions = (HashtagsMentionsFragment) fManager.findFragmentByTag(MENTIONS_FRAGMENT);

        if (postMngr.isEmpty() ||
                (fragmentHashtags != null && fragmentHashtags.isVisible()) ||
                (fragmentMentions != null && fragmentMentions.isVisible())) {
            if (deletePostButton.getVisibility() != View.INVISIBLE) {
                deletePostButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (deletePostButton.getVisibility() != View.VISIBLE) {
                deletePostButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Skipped while the hashtag or mention container is showing. The counter is visible when there
     * is no profile or when a "twitter" account is in use, and otherwise invisible. The
     * short-tweet mode is on when PostObject reports the text as not limited.
     */
    private void refreshObvaraTextLengthView() {
        //check is hashTags viewPager is visible
        if (hashtagsMentionsContainer != null && hashtagsMentionsContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        Profile profile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();
        PostObject postMngr = PostObject.getInstance(getActivity().getApplicationContext());

        boolean active = postMngr.isPostTextLimited();

        if (profile == null || profile.hasInUseAccountsWithKind("twitter")) {

            if (obvaraTextLenghtView.getVisibility() != View.VISIBLE) {
                obvaraTextLenghtView.setVisibility(View.VISIBLE);
            }

            int count = getTextLenght();

            obvaraTextLenghtView.setTextCount(getTextLenght());
            obvaraTextLenghtView.setTextCount(count);
            obvaraTextLenghtView.setActiveShortTweets(!active);
        } else {
            if (obvaraTextLenghtView.getVisibility() != View.INVISIBLE) {
                obvaraTextLenghtView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onShow runs first for every result, so focus, keyboard and the schedule counter are
        // updated before any case below.
        onShow();
        PostObject pm = PostObject.getInstance(mListener.getApplicationContext());

        switch (requestCode) {

            //CAMERA
            case RequestsCodes.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                // Relies on fileUri set by takeAPicture, or restored in onCreate. OK adds the
                // photo to the post and to the gallery. Cancel deletes the file made ready for the
                // capture. Any other result code leaves the file in place.
                File mediaFile = new File(fileUri.getPath());

                if (resultCode == Activity.RESULT_OK) {
                    //add the captured photo as a media object
                    pm.addMediaObject(MediaObject.makeLocalMediaObject(MediaObject.MediaType.LOCAL_PHOTO, fileUri.getPath()));
                    MediaUtils.addMediaToGallery(mediaFile, mListener);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mediaFile.delete();
                }
                break;
            case IntentMediaBuilder.SHOW_MEDIA_DETAIL_REQUEST_CODE:
                // The detail screen reports a deletion through DELETE_MEDIA_OBJECT_RESULT with the
                // object under "mitoMediaObject". The result then goes on to the child fragments
                // as well.
                if (resultCode == IntentMediaBuilder.DELETE_MEDIA_OBJECT_RESULT) {
                    MediaObject mediaObject = data.getParcelableExtra("mitoMediaObject");
                    pm.deleteMediaObjectById(mediaObject.getId());
                }

                sendResultToNestedFragments(requestCode, resultCode, data);
                break;
            case REQUEST_POST_BUTTON_SETUP:
                switch (resultCode) {
                    // The setup dialog's choice is carried out through the same callbacks the post
                    // button uses. Any other result does nothing.
                    case PostButtonSetupDialogFragment.RESULT_POST_NOW:
                        evpPostButtonListener.onShouldPostNow(postButton);
                        break;
                    case PostButtonSetupDialogFragment.RESULT_SCHEDULE:
                        evpPostButtonListener.onShouldSchedulePost(postButton);
                        break;
                    default:
                        break;
                }
                break;
            case ObvaraPostActivity.POST_REQUEST_CODE:
                // Only a confirmed post or schedule sends the "post.ok" event and discards the
                // draft. Any other result keeps the post object.
                if (resultCode == ObvaraPostActivity.Result.POSTED_OK || resultCode == ObvaraPostActivity.Result.SCHEDULED) {
                    // Sends apptentive event only when its confirmed.

                    Apptentive.engage(getActivity(), "post.ok");
                    mPostObjectListener.deletePostObject();
                }

                UserProfileManager upm = UserProfileManager.getInstance(mListener);
                Group group = upm.getCurrentProfile().getGroup();
                // This runs for every post result, posted or not. For example, on a free plan the
                // tenth post() raises the count to 10, so here it is reset and
                // ObvaraLandingActivity opens one second later.
                if (group.getOrganization().getBillingPlan().isFree()) {
                    if (group.getGroupPostsCount() >= LANDING_POST_COUNT) {
                        group.restartPostCount();
                        viewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(mListener, ObvaraLandingActivity.class);
                                startActivity(intent);
                                MitoAnimationHelper.slideInFromBottom(mListener);
                            }
                        }, 1000);
                    }
                }


                break;
            default:
                sendResultToNestedFragments(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Forwards a result to every child fragment. getFragments can hold null slots, and those are
     * skipped.
     */
    private void sendResultToNestedFragments(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getChildFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * The post button's count is the number of accounts the profile marks active for this post.
     * With no profile it keeps its old value.
     */
    private void updatePostCount() {

        UserProfileManager upm = UserProfileManager.getInstance(getActivity());

        Profile p = upm.getCurrentProfile();
        if (p != null) {
            setPostCount(p.getActiveAccountsForThisPost());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
        if (obvaraTextLenghtView != null) {
            updateSchedulePostLimit();

            obvaraTextLenghtView.setActiveShortTweets(!pm.isPostTextLimited());
            obvaraTextLenghtView.setTextCount(getTextLenght());
        }
        // The watcher is attached here, after the view state is final, and removed in onPause.
        postEditText.addTextChangedListener(postEditTextWatcher);
    }

    /**
     * Called when this page becomes visible, and at the start of onActivityResult.
     */
    @Override
    public void onShow() {
        updateKeyboardAndListener();
        updateSchedulePostLimit();
    }

    @Override
    public void onFooterViewCreated(View v, Bundle savedInstanceState) {
        super.onFooterViewCreated(v, savedInstanceState);
        // The footer supplies the camera and search icons. Once they exist, updatePostStatusBar
        // can finally work and the ad can be set up.
        showCameraButton = (EVPStatusBarIcon) v.findViewById(R.id.buttonShowCamera);
        showSearchButton = (EVPStatusBarIcon) v.findViewById(R.id.buttonShowSearch);

        showCameraButton.setOnLongClickListener(onCameraButtonLongClickListener);

        updatePostStatusBar();

        setupFacebookAd(v);

    }

    /**
     * Outcomes depend on two flags. If customised texts changed, focus and the keyboard are
     * removed. If the user came from a widget with no custom change, focus is left alone for
     * performWidgetAction. Otherwise the field is focused and the keyboard shown.
     */
    private void updateKeyboardAndListener() {
        //verify if user clicked a widget button
        ObvaraMainActivity mainActivity = (ObvaraMainActivity) getActivity();

        boolean customChanged = mainActivity.customsTextHasChanged();
        boolean fromWidget = mainActivity.didComeFromWidget() && !customChanged;


        if (customChanged || fromWidget) {
            if (customChanged) {
                postEditText.clearFocus();
                if (getActivity() != null) {
                    ViewUtils.hideKeyboard(getActivity(), postEditText);
                }
            }
        } else {
            //Post text requests focus
            postEditText.requestFocus();
            if (getActivity() != null) {
                ViewUtils.showKeyboard(getActivity(), postEditText);
            }
        }
    }

    /*****************************************************************************
     * HELPER METHODS
     *****************************************************************************/
    public void resetPostButton() {
        postButton.reset();
    }

    public void startBuySubscriptionActivity(AuthenticationManager authManager) {
        authManager.startBuySubscriptionActivity(getActivity());
    }


    /**
     * Shows the group's scheduled count: 0 hides the badge, 1 to 9 show the digit, and 10 or more
     * show "+9". For example, 12 shows "+9". It does nothing without a profile or before the label
     * is bound.
     */
    public void updateSchedulePostLimit() {
        Profile upm = UserProfileManager.getInstance(getActivity().getApplicationContext()).getCurrentProfile();
        if (upm != null) {
            int count = upm.getGroup().getScheduledCount();

            if (scheduleLimitCounter == null) {
                return;
            }
            if (count == 0) {
                scheduleLimitCounter.setVisibility(View.INVISIBLE);
            } else if (count < 10) {
                scheduleLimitCounter.setText("" + count);
                scheduleLimitCounter.setVisibility(View.VISIBLE);
            } else {
                scheduleLimitCounter.setText("+9");
                scheduleLimitCounter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes both list fragments if their container is showing, refreshes the status bar, then
     * pops the child back stack. That pop also removes a ScheduleDateFragment if one is on the
     * stack.
     */
    public void handleBackPressed() {
        if (hashtagsMentionsContainer != null && hashtagsMentionsContainer.getVisibility() == View.VISIBLE) {
            super.dismissHashtagFragment();
            super.dismissMentionFragment();
        }

        updatePostStatusBar();

        //pop backstack
        getChildFragmentManager().popBackStack();
    }

    /**
     * This check is not read-only. An expanded panel is collapsed here and the press counts as
     * handled. Otherwise the press is claimed when the list container is visible or
     * isAnyFragmentVisible() is true.
     */
    public boolean willHandleBackPressed() {
        boolean handled = false;
        if (getView() != null) {
            SlidingUpPanelLayout mainPanel = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);

            if (mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                handled = true;
            }
        }
        //check if hashtag viewpager is visible
        if (!handled && hashtagsMentionsContainer != null && hashtagsMentionsContainer.getVisibility() == View.VISIBLE) {
            handled = true;
        }

        return (handled || isAnyFragmentVisible());
    }

    @Override
    public EditText getEditText() {
        return this.postEditText;
    }

    @Override
    public void onChildFragmentShow(MitoChildFragment childFragment) {

    }

    @Override
    public void onAccountClick(SocialAccount account) {
        // The account itself decides what a tap does, with this fragment passed as the host.
        account.onAccountClick(this);
    }

    @Override
    public void onAddAccountButtonClick() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AddChannelActivity.class);
        // Needs a current profile. Its organisation id goes to AddChannelActivity under
        // "selectedOrganization".
        intent.putExtra("selectedOrganization", UserProfileManager.getInstance(getActivity()).getCurrentProfile().getOrganizationID());
        startActivity(intent);
        MitoAnimationHelper.slideInFromBottom(getActivity());
    }

    public boolean hasExpiredNetworks() {
        return false;
    }

    @Override
    public void onDestroy() {

        // The banner ad is destroyed before super.onDestroy, and the receiver from onViewCreated
        // is unregistered after it.
        if (mFBAdView != null) {
            mFBAdView.destroy();
        }
        super.onDestroy();
        getActivity().unregisterReceiver(updateUICallBackBr);
    }

    /**
     * Full header refresh: account icons, post count, group name, delete button and length
     * counter. It does nothing for a null view.
     */
    public void updateUI(View v) {
        if (v != null) {
            redrawAccountsBar();
            updatePostCount();

            updatePanelDisplayName(v);
            refreshDeleteButton();
            refreshObvaraTextLengthView();
        }
    }

    /********************
     * ON CLICK LISTENER
     ********************/
    @Override
    public void onClick(View v) {
        // Every click is ignored, and the view deselected, while user info loads or no profile
        // exists. This gate is why performPendingWidgetActions waits for loading to end.
        Profile upm = UserProfileManager.getInstance(getActivity()).getCurrentProfile();

        if (loadingUserInfo || upm == null) {
            v.setSelected(false);
            return;
        }
        switch (v.getId()) {
            case R.id.buttonShowMentions:
                PostFooterFragment footer = (PostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
                if (((ObvaraMainActivity) getActivity()).customsTextHasChanged()) {
                    v.setSelected(false);
                    showModifyCustomsTextDialog();
                } else {
                    // The footer's mentions button state decides the action. Selected with a
                    // "twitter" account opens the mentions list. Selected without one appends "@"
                    // and puts the cursor after it, so "Hello" becomes "Hello@", then deselects
                    // the button. Deselected closes the list.
                    if (footer.getMentionsButton().isSelected()) {
                        if (upm.hasAccountsWithKind("twitter")) {
                            showMentionsFragment();
                        } else {
                            String prev = postEditText.getText() + "@";
                            postEditText.setText(prev);
                            postEditText.setSelection(prev.length());

                            //Post text requests focus
                            postEditText.requestFocus();
                            ViewUtils.showKeyboard(getActivity(), postEditText);

                            footer.getMentionsButton().setSelected(false);
                        }
                    } else {
                        dismissMentionFragment();
                    }
                }


                break;

            case R.id.buttonShowHashTags:
                if (((ObvaraMainActivity) getActivity()).customsTextHasChanged()) {
                    v.setSelected(false);
                    showModifyCustomsTextDialog();
                } else {
                    PostFooterFragment postFooterFragmentH = (PostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);

                    // Same pattern as mentions, using "#" and the hashtag list. For example, "Hi"
                    // becomes "Hi#".
                    if (postFooterFragmentH.getHashTagButton().isSelected()) {
                        if (upm.hasAccountsWithKind("twitter")) {
                            showHashtagFragment();
                        } else {
                            String prev = postEditText.getText() + "#";
                            postEditText.setText(prev);
                            postEditText.setSelection(prev.length());

                            //Post text requests focus
                            postEditText.requestFocus();
                            ViewUtils.showKeyboard(getActivity(), postEditText);

                            postFooterFragmentH.getHashTagButton().setSelected(false);
                        }
                    } else {
                        dismissHashtagFragment();
                    }
                }
                break;
            case R.id.buttonShowCamera:
                PostObject pm = PostObject.getInstance(getActivity().getApplicationContext());
                // With local media present, the first object in the media list opens in the detail
                // screen. When the post is full, a dialog gives the count. Otherwise the gallery
                // opens only while the search icon is not selected; if it is selected, the bar is
                // refreshed and child fragments are hidden instead.
                if (pm.hasAnyLocalMediaType()) {
                    Intent intent = IntentMediaBuilder.buildDetailIntent(getActivity(), (MediaObject) pm.getMediaObjects().get(0), false, true);
                    startActivityForResult(intent, IntentMediaBuilder.SHOW_MEDIA_DETAIL_REQUEST_CODE);
                    MitoAnimationHelper.slideInFromBottom(getActivity());
                } else if (pm.hasMediaObjects() && !pm.canAddMediaObject()) {
                    String title_dialog = getResources().getString(R.string.title_media_max_cant_dialog);
                    // The plural form depends on the number of attached media objects, and 1 is
                    // passed as the format argument.
                    String message_dialog = getResources().getQuantityString(R.plurals.description_media_max_cant_dialog, pm.getMediaObjects().size(), 1);
                    DialogUtils.showDialogOk(getActivity(), title_dialog, message_dialog);
                } else {
                    if (!showSearchButton.isSelected()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ImageGalleryActivity.class);
                        startActivity(intent);
                        MitoAnimationHelper.slideInFromBottom(getActivity());
                    } else {
                        updatePostStatusBar();
                        hideAllFragments();

                    }
                }

                break;
            case R.id.buttonShowSearch:
                PostObject pm2 = PostObject.getInstance(getActivity().getApplicationContext());
                // Mirrors the camera case for external media: detail screen, limit dialog, or
                // SearchMediaActivity, unless the camera icon is selected.
                if (pm2.hasAnyExternalMediaType()) {
                    Intent intent2 = IntentMediaBuilder.buildDetailIntent(getActivity(), (MediaObject) pm2.getMediaObjects().get(0), false, true);
                    startActivityForResult(intent2, IntentMediaBuilder.SHOW_MEDIA_DETAIL_REQUEST_CODE);
                    MitoAnimationHelper.slideInFromBottom(getActivity());
                } else if (pm2.hasMediaObjects() && !pm2.canAddMediaObject()) {
                    String title_dialog = getResources().getString(R.string.title_media_max_cant_dialog);
                    String message_dialog = getResources().getQuantityString(R.plurals.description_media_max_cant_dialog, pm2.getMediaObjects().size(), 1);
                    DialogUtils.showDialogOk(getActivity(), title_dialog, message_dialog);
                } else {
                    if (!showCameraButton.isSelected()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SearchMediaActivity.class);
                        startActivity(intent);
                        MitoAnimationHelper.slideInFromBottom(getActivity());
                    } else {
                        updatePostStatusBar();
                        hideAllFragments();
                    }
                }
                break;
        }
    }


    private void takeAPicture() {
        // create Intent to take a picture and return control to the calling application
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // fileUri is assigned before the camera is launched, so the capture result and
            // onSaveInstanceState can both reach it. If no camera app exists, the exception is
            // swallowed and nothing is launched.
            fileUri = MediaUtils.getOutputMediaFileUri(MediaObject.MediaType.LOCAL_PHOTO.name()); // create a file to save the image
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name


            // start the image capture Intent
            startActivityForResult(intent, RequestsCodes.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // no camera app available, ignore
        }
    }

    private void showHeaderProgress(@NonNull View v) {
        final View progress = v.findViewById(R.id.headerProgress);

        // Runs only when the progress view is GONE, so repeated "on_user_info_started" broadcasts
        // never add a second loading bar. Its height is the sum of the header_and_footer_height,
        // dragArea and slider_padding_top dimensions.
        if (progress.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progress.getLayoutParams();

            final Resources res = getResources();
            lp.height = (int) (res.getDimension(R.dimen.header_and_footer_height) + res.getDimension(R.dimen.dragArea) + res.getDimension(R.dimen.slider_padding_top));

            progress.setLayoutParams(lp);

            ((ObvaraMainActivity) getActivity()).lockPager(true);
            progress.setVisibility(View.VISIBLE);

            v.findViewById(R.id.footerTranslucentBackground).setVisibility(View.VISIBLE);

            ((ObvaraMainActivity) getActivity()).setDrawerLocked(true);

            Point size = new Point();

            getActivity().getWindowManager().getDefaultDisplay().getSize(size);

            ViewGroup pluginsContainer = (ViewGroup) v.findViewById(R.id.pluginsContainer);
            // The loading bar's width is the display width minus the post button and settings
            // widths. It is placed first in pluginsContainer with id R.id.loading_view, so it can
            // be found and removed later.
            int border = (int) (size.x - res.getDimension(R.dimen.post_button_width) - res.getDimension(R.dimen.settings_width));

            LinearLayout loadingView = new LinearLayout(getActivity());
            loadingView.setId(R.id.loading_view);
            loadingView.addView(new HorizontalLoadingView(getActivity(), border));
            pluginsContainer.addView(loadingView, 0);
        }
    }

    /**
     * The pager and the drawer are unlocked at once. The loading bar, the progress view and the
     * translucent background are removed 300 ms later on viewHandler. The loading view is looked
     * up before that delay.
     */
    private void hideHeaderProgress(@NonNull final View v) {
        ((ObvaraMainActivity) getActivity()).lockPager(false);
        final View progress = v.findViewById(R.id.headerProgress);
        final ViewGroup pluginsContainerView = (ViewGroup) v.findViewById(R.id.pluginsContainer);

        final View rootView = v;
        ((ObvaraMainActivity) getActivity()).setDrawerLocked(false);

        final View loadingView = pluginsContainerView.findViewById(R.id.loading_view);
        viewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pluginsContainerView.removeView(loadingView);
                progress.setVisibility(View.GONE);
                rootView.findViewById(R.id.footerTranslucentBackground).setVisibility(View.GONE);
            }
        }, 300);


    }

    @Override
    public String getScreenName() {
        // Screen name reported for this fragment.
        return "compose_post";
    }

}
