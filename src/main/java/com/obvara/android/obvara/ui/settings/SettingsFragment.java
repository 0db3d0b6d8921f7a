/*
 * Builds a settings screen: a list of connected networks, sharing switches, photo quality, the
 * post button's default behaviour, account rows and app information. onCreateView inflates the
 * layout, wires the bottom controls, picks a swipeable or plain list, sizes it, and fills the
 * user's name and email from the fragment arguments. onViewCreated then creates the preferences
 * store and loads the switches, photo quality and version label from it. A broadcast receiver,
 * registered in onCreateView and removed in onDestroy, refreshes the list and account rows on
 * "updateSettings". The keep-me-updated choice is only saved and sent to the server in onPause.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.AboutActivity;
import com.obvara.android.obvara.ui.myposts.MyPostsListActivity;
import com.obvara.android.obvara.ui.settings.photos.PhotoSettings;
import com.obvara.android.obvara.ui.settings.user.account.UserAccountSettingsActivity;
import com.obvara.android.obvara.ui.tour.TourActivity;
import com.obvara.android.obvara.widgets.android.LockableScrollVIew;
import com.obvara.android.obvara.widgets.android.SwappableListView;
import com.obvara.android.obvara.widgets.postbutton.EVPPostButton;
import com.obvara.android.obvara.widgets.swaplist.EVPSwapController;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.MitoFragment;
import com.obvara.android.mito.MitoUserPreferencesDatabase;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.EasterEggManager;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.webservice.ChangeKeepMeUpdateWS;
import com.obvara.android.mito.model.ObvaraUser;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.ClipboardUtils;
import com.obvara.android.mito.util.MultipleClickListener;
import com.obvara.android.mito.util.NetworkUtils;
import com.obvara.android.mito.util.VersionUtils;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.webservice.WSHelper;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Settings screen: connected networks list, sharing switches, photo quality, default post-button
 * behaviour, account rows and app info. It expects its user under the "kObvaraUser" argument,
 * as set by newInstance.
 */
public class SettingsFragment extends MitoFragment {

    //region Variables

    public static final int LOGIN_REQUEST_CODE = 2;
    /**
     * Request code for the PhotoSettings screen. That screen is started through the host activity
     * rather than this fragment, and onResume also refreshes the quality text, so the label
     * updates on return either way.
     */
    public static final int SELECT_PHOTO_QUALITY_CODE = 3;

    /**
     * Holds either a SwappableListView or a plain ListView, chosen in onCreateView by platform
     * version; the receiver re-measures its height after the networks change.
     */
    private ListView listView;
    /**
     * Created in onCreateView before the list is built, because the swappable list and the swap
     * controller both take its networks.
     */
    private SettingsChannelsAdapter channelsAdapter;

    /**
     * Bound to the preferences store through onUrlShorteningCheckedListener.
     */
    private Switch urlShorteningSwitch;
    /**
     * Bound to the long-tweets preference through onTwitterShortenerCheckedListener.
     */
    private Switch twitterShortenerSwitch;
    /**
     * Has no change listener; its state is compared with the stored value and saved only in
     * onPause.
     */
    private Switch keepMeUpdatedSwitch;
    /**
     * Null until onViewCreated runs. updatePhotoQuality and changeKeepMeUpload check for null; the
     * switch listeners and setSwitchesState assume it is already set.
     */
    private MitoUserPreferencesDatabase mUserSharedPreference;

    /**
     * Stays null on versions older than Ice Cream Sandwich, so onPause checks it before ending
     * contextual mode.
     */
    private EVPSwapController evpSwapController;

    /**
     * Looked up once in loadPhotoQuality and rewritten by updatePhotoQuality.
     */
    private TextView photoQualityTextView;
    /**
     * Shared with the swap controller and scrolled back to the top in onResume and setScrollToTop.
     */
    private LockableScrollVIew lockableScrollVIew;

    /**
     * Shows the count of unread feedback messages, or nothing when the count is zero.
     */
    private TextView feedbackCounter;

    //endregion

    //region OnClickListener

    //region NetworksListeners
    public AdapterView.OnItemClickListener settingsClickListener = new AdapterView.OnItemClickListener() {

        // Handles a tap on a network row, which needs a connection. A logged-in plugin opens its
        // own settings. Otherwise login starts with this fragment and LOGIN_REQUEST_CODE, so the
        // result comes back to onActivityResult.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (NetworkUtils.isNetworkConnection(getActivity())) {
                // Get the kind attribute from the view holder
                SettingsChannelsAdapter.NetWorkHolder viewHolder = (SettingsChannelsAdapter.NetWorkHolder) view.getTag();
                // The kind comes from the holder the adapter stored as the row's tag; it is the
                // key used to look up the plugin.
                String kind = viewHolder.kind;


                MitoPlugin plugin = MitoEngine.getInstance(getActivity()).getPluginByKind(kind);
                if (plugin.isLoggedIn()) {
                    plugin.showSettingsForPlugin(getActivity(), false, null);
                } else {
                    plugin.login(SettingsFragment.this, LOGIN_REQUEST_CODE, "settings_from");
                }

                // The slide animation runs whether settings or login was opened.
                MitoAnimationHelper.slideIn(getActivity());
            } else {
                NetworkUtils.showToastNoNetworkConnection(getActivity());
            }

        }
    };
    //endregion

    //region Receivers

    private BroadcastReceiver updateUserInformationReceiver = new BroadcastReceiver() {

        // Runs for the "updateSettings" broadcast, for example the one onActivityResult sends
        // after a login. It resyncs the network list and rebinds the account text. It always
        // re-measures the list height, because the list sits inside a scroll view and only shows
        // the height it is given.
        @Override
        public void onReceive(Context context, Intent intent) {

            //if need to refresh the settings content
            if (intent.getAction().equals("updateSettings")) {

                //channels networks list has changed.
                if (SettingsFragment.this.channelsAdapter != null) {
                    // Reloads the adapter's networks so rows appear or disappear after a login or
                    // logout.
                    SettingsFragment.this.channelsAdapter.synchronizeNetworks();
                }

                //Refresh user account information
                if (getView() != null) {
                    // Reads the same "kObvaraUser" argument that newInstance stored.
                    ObvaraUser user = getArguments().getParcelable("kObvaraUser");
                    setupUserAccountInformation(getView(), user);
                }

                //We need to recalculate the list view size after the networks that need to be redrawn
                ViewUtils.setListViewHeightBasedOnChildren(SettingsFragment.this.listView);
            }
        }
    };

    //endregion

    //region Listeners

    private View.OnClickListener onWhatsNewClickListener = new View.OnClickListener() {

        // Opens the tour with "extra_from_settings" set to true.
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), TourActivity.class);
            intent.putExtra("extra_from_settings", true);
            startActivity(intent);

            MitoAnimationHelper.slideIn(getActivity());
        }
    };

    /**
     * Opens the about screen with the shared slide-in animation.
     */
    private View.OnClickListener onAboutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
            MitoAnimationHelper.slideIn(getActivity());
        }
    };

    /**
     * Opens the vendor_url resource as a URI with ACTION_VIEW, in a new task that clears any
     * activities above the target.
     */
    private View.OnClickListener onRateUsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String APP_PNAME = getResources().getString(R.string.vendor_url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(APP_PNAME));
            startActivity(intent);
        }
    };


    /**
     * Opens the Apptentive message center. The unread badge is refreshed when the fragment
     * resumes.
     */
    private View.OnClickListener sendUsYourFeedbackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Apptentive.showMessageCenter(getActivity());
        }
    };



    //endregion

    //endregion

    //region Pivates methods

    private final CompoundButton.OnCheckedChangeListener onUrlShorteningCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        // Writes each change straight to the short-URL preference. It is attached in loadSwitchs,
        // before the store exists, so the first change must come after onViewCreated.
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            mUserSharedPreference.setUseShortURL(checked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener onTwitterShortenerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        // Writes each change straight to the long-tweets preference, under the same timing rule as
        // the URL switch.
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            mUserSharedPreference.setLongTweets(checked);
        }
    };

    //endregion

    //region Lifecycle

    public static SettingsFragment newInstance(ObvaraUser user) {
        // The fragment must be created here, because onCreateView and the receiver both read the
        // user back from the arguments under "kObvaraUser".
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("kObvaraUser", user);
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    /**
     * Builds the view in order: bottom controls, then the network list and its height, then
     * account rows, the receiver and the user text. Preference-backed state is loaded later, in
     * onViewCreated.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_obvara_settings, container, false);

        // The list is created in code and added to this container, not declared in the layout.
        ViewGroup listviewContainter = (ViewGroup) rootView.findViewById(R.id.channelsList);
        lockableScrollVIew = (LockableScrollVIew) rootView.findViewById(R.id.lockableScrollView);

        this.channelsAdapter = new SettingsChannelsAdapter(getActivity());
        fillBottomView(rootView);
        View editAction = rootView.findViewById(R.id.editAction);

        //swappable list only on Ice Cream Sandwich and newer
        if (VersionUtils.hasIceCreamSandwich()) {
            SwappableListView swappableListView = new SwappableListView(getActivity());
            listView = swappableListView;
            // The swappable list receives the adapter's networks list so swipes act on the same
            // data the adapter shows.
            swappableListView.setListViewList(channelsAdapter.getNetworks());

            //Swiping mechanism
            this.evpSwapController =
                    new EVPSwapController(getActivity().getApplicationContext(),
                            swappableListView,
                            channelsAdapter,
                            lockableScrollVIew,
                            settingsClickListener);
            // Gives the swap controller the header view from the layout.
            evpSwapController.setHeaderView(rootView.findViewById(R.id.header));

            // The edit button starts a support action mode that uses the swap controller as its
            // callback; the cast requires the host activity to be ObvaraMainActivity.
            editAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ObvaraMainActivity) getActivity()).startSupportActionMode(evpSwapController);
                }
            });

        } else {
            // On older versions a plain list is used with no swipe controller, and the edit button
            // is hidden.
            listView = new ListView(getActivity());
            editAction.setVisibility(View.GONE);
        }

        listviewContainter.addView(listView);

        //Click
        listView.setOnItemClickListener(settingsClickListener);

        // Custom lv setup
        listView.setVerticalScrollBarEnabled(false);
        // Removes the list's dividers.
        listView.setDivider(null);

        listView.setAdapter(channelsAdapter);

        // Lets the list take focus before its child views.
        listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);

        // Measured after the adapter is set, because the height is worked out from the adapter's
        // child rows; the list is inside a scroll view.
        ViewUtils.setListViewHeightBasedOnChildren(listView);

        //Setup account items
        setupObvaraAccountItems(rootView);

        // Registered on the activity. onDestroy unregisters it, so each registration must be
        // paired with a destroy.
        getActivity().registerReceiver(updateUserInformationReceiver, new IntentFilter("updateSettings"));

        ObvaraUser user = getArguments().getParcelable("kObvaraUser");
        // Uses rootView rather than getView(), because getView() is not yet set while onCreateView
        // runs.
        setupUserAccountInformation(rootView, user);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The store must exist before setSwitchesState. Setting a switch can call its listener,
        // which writes through this field and would fail if it were null.
        mUserSharedPreference = new MitoUserPreferencesDatabase(getActivity().getApplicationContext());
        setSwitchesState();
        updatePhotoQuality();
        // Called after onCreateView returns, because it looks up the label through getView().
        setupVersionEasterEgg();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only delegates to the superclass.
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Sets the version label to the package's versionName plus the app_version_date string. For
     * versionName "1.4" the label reads "1.4 (" followed by that string and ")". If the package
     * lookup fails, the version stays empty and the label starts with " (".
     */
    private void setupVersionEasterEgg() {
        if (getView() != null) {

            final TextView appVersionText = (TextView) getView().findViewById(R.id.desc_appversion);

            //region App version
            String version = "";
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                // The failure is logged locally and to Crashlytics; the screen still shows the
                // label.
                Crashlytics.logException(e);
            }

            appVersionText.setText(version + " (" + getString(R.string.app_version_date) + ")");

            // Only users that EasterEggManager allows get the listener. MultipleClickListener
            // calls onAction, which copies the current access token to the clipboard and shows a
            // toast.
            if (EasterEggManager.isAllowedUser(getActivity().getApplicationContext())) {
                appVersionText.setOnClickListener(new MultipleClickListener() {
                    @Override
                    public void onAction(View v) {
                        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
                        ClipboardUtils.copyToClipboard(getActivity(), authenticationManager.getAccessToken());
                        Toast.makeText(getActivity().getApplicationContext(), "Copied to clipboard!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

    /**
     * Handles a successful login by broadcasting a header redraw and "updateSettings", which makes
     * this fragment's receiver resync the list. It then opens the plugin's settings. On RESULT_OK
     * the data must carry "id" and "KIND". A photo-quality result refreshes the quality text, and
     * any request code refreshes the feedback badge.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String userId = data.getStringExtra("id");

                MitoBroadcastSender.redrawHeaderBar(getActivity());
                MitoBroadcastSender.updateSettings(getActivity());
                MitoPlugin plugin = MitoEngine.getInstance(getActivity()).getPluginByKind(data.getStringExtra("KIND"));

                // Only the "tumblr" kind passes true as the from-login flag; every other plugin
                // gets false.
                boolean fromLogin = "tumblr".equals(plugin.kind()); //Only for TUMBLR

                plugin.showSettingsForPlugin(getActivity(), fromLogin, userId);

            }
        } else if (requestCode == SELECT_PHOTO_QUALITY_CODE) {
            updatePhotoQuality();
        }

        updateFeedbackCounter();
    }

    /**
     * Wires every control below the network list. The switches get listeners here, but their
     * states are loaded later, in setSwitchesState.
     */
    private void fillBottomView(View rootView) {
        loadSwitchs(rootView);
        loadPhotoQuality(rootView);
        loadPostButtonSetup(rootView);

        TextView descWhatsNewTextView = (TextView) rootView.findViewById(R.id.desc_whats_new);
        descWhatsNewTextView.setOnClickListener(onWhatsNewClickListener);

        TextView aboutTextView = (TextView) rootView.findViewById(R.id.desc_about);
        aboutTextView.setOnClickListener(onAboutClickListener);

        TextView rateUsTextView = (TextView) rootView.findViewById(R.id.descRateUsTv);
        rateUsTextView.setOnClickListener(onRateUsClickListener);

        RelativeLayout sendUsYourFeedbackTextView = (RelativeLayout) rootView.findViewById(R.id.sett_feedback);
        sendUsYourFeedbackTextView.setOnClickListener(sendUsYourFeedbackListener);

        feedbackCounter = (TextView) rootView.findViewById(R.id.desc_feedback_count_text);
        updateFeedbackCounter();
    }

    /**
     * Checks feedbackCounter for null because onResume and onActivityResult may call it. A count
     * of 0 gives empty text, and a count of 3 gives "3".
     */
    private void updateFeedbackCounter() {
        if (feedbackCounter != null) {
            int unreadMessages = Apptentive.getUnreadMessageCount(getActivity());
            if (unreadMessages == 0) {
                feedbackCounter.setText("");
            } else {
                feedbackCounter.setText(unreadMessages + "");
            }
        }
    }

    /**
     * The row launches PhotoSettings with SELECT_PHOTO_QUALITY_CODE. The label view is kept from
     * the first call only.
     */
    private void loadPhotoQuality(View rootView) {
        RelativeLayout photoSettings = (RelativeLayout) rootView.findViewById(R.id.photo_upload_settings);
        photoSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoSettings.class);
                getActivity().startActivityForResult(intent, SELECT_PHOTO_QUALITY_CODE);
                MitoAnimationHelper.slideIn(getActivity());
            }

        });
        if (photoQualityTextView == null) {
            photoQualityTextView = (TextView) rootView.findViewById(R.id.photos_quality_text);
        }
    }

    /**
     * Falls back to 1.0f when the store is not yet created. PhotoSettings.PhotoQuality turns the
     * value into display text.
     */
    private void updatePhotoQuality() {
        float photoQuality = 1.0f;
        if (mUserSharedPreference != null) {
            photoQuality = mUserSharedPreference.getPhotoQuality();
        }
        String photoQualityStr = PhotoSettings.PhotoQuality.getTextForQualityInMP(getActivity(), photoQuality);
        if (photoQualityTextView != null) {
            photoQualityTextView.setText(photoQualityStr);
        }
    }

    /**
     * Makes four checkboxes act like one radio group for the post button's default. The stored
     * codes are 0 for ask, 1 for none, 2 for post and 3 for schedule, and any other value shows
     * ask. Initial states are set before the listeners are attached, so loading writes nothing
     * back.
     */
    private void loadPostButtonSetup(View rootView) {
        final CheckBox askCheckBox = (CheckBox) rootView.findViewById(R.id.post_button_setup_ask);
        final CheckBox noneCheckBox = (CheckBox) rootView.findViewById(R.id.post_button_setup_none);
        final CheckBox postCheckBox = (CheckBox) rootView.findViewById(R.id.post_button_setup_post);
        final CheckBox scheduleCheckBox = (CheckBox) rootView.findViewById(R.id.post_button_setup_schedule);

        int behaviour = EVPPostButton.getDefaultBehaviour(getActivity().getApplicationContext());
        switch (behaviour) {
            case 1:
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(true);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                break;
            case 2:
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(true);
                scheduleCheckBox.setChecked(false);
                break;
            case 3:
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(true);
                break;
            default:
                askCheckBox.setChecked(true);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                break;
        }
        // Each listener first disables the other three boxes. While they are unchecked, their own
        // listeners see themselves disabled and do nothing. Then it re-enables them and rechecks
        // its own box. Trace of unticking ask: the outer call gets false, clears the others, and
        // setChecked(true) re-enters with true, which saves 0. So a box cannot be left with
        // nothing checked.
        askCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (askCheckBox.isEnabled()) {
                    noneCheckBox.setEnabled(false);
                    postCheckBox.setEnabled(false);
                    scheduleCheckBox.setEnabled(false);
                    noneCheckBox.setChecked(false);
                    postCheckBox.setChecked(false);
                    scheduleCheckBox.setChecked(false);
                    noneCheckBox.setEnabled(true);
                    postCheckBox.setEnabled(true);
                    scheduleCheckBox.setEnabled(true);
                    askCheckBox.setChecked(true);
                    // Saves only on the call with isChecked true, so the outer call with false
                    // saves nothing.
                    if (isChecked)
                        EVPPostButton.setDefaultBehaviour(getActivity().getApplicationContext(), 0);
                }
            }
        });
        // Same pattern as ask; ticking none clears the other three and saves code 1.
        noneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (noneCheckBox.isEnabled()) {
                    askCheckBox.setEnabled(false);
                    postCheckBox.setEnabled(false);
                    scheduleCheckBox.setEnabled(false);
                    askCheckBox.setChecked(false);
                    postCheckBox.setChecked(false);
                    scheduleCheckBox.setChecked(false);
                    askCheckBox.setEnabled(true);
                    postCheckBox.setEnabled(true);
                    scheduleCheckBox.setEnabled(true);
                    noneCheckBox.setChecked(true);
                    if (isChecked)
                        EVPPostButton.setDefaultBehaviour(getActivity().getApplicationContext(), 1);
                }
            }
        });
        // Same pattern; ticking post saves code 2.
        postCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (postCheckBox.isEnabled()) {
                    askCheckBox.setEnabled(false);
                    noneCheckBox.setEnabled(false);
                    scheduleCheckBox.setEnabled(false);
                    askCheckBox.setChecked(false);
                    noneCheckBox.setChecked(false);
                    scheduleCheckBox.setChecked(false);
                    askCheckBox.setEnabled(true);
                    noneCheckBox.setEnabled(true);
                    scheduleCheckBox.setEnabled(true);
                    postCheckBox.setChecked(true);
                    if (isChecked)
                        EVPPostButton.setDefaultBehaviour(getActivity().getApplicationContext(), 2);
                }
            }
        });


        // Same pattern; ticking schedule saves code 3.
        scheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (scheduleCheckBox.isEnabled()) {
                    askCheckBox.setEnabled(false);
                    noneCheckBox.setEnabled(false);
                    postCheckBox.setEnabled(false);
                    askCheckBox.setChecked(false);
                    noneCheckBox.setChecked(false);
                    postCheckBox.setChecked(false);
                    askCheckBox.setEnabled(true);
                    noneCheckBox.setEnabled(true);
                    postCheckBox.setEnabled(true);
                    scheduleCheckBox.setChecked(true);
                    if (isChecked)
                        EVPPostButton.setDefaultBehaviour(getActivity().getApplicationContext(), 3);
                }
            }
        });
    }

    /**
     * The keep-me-updated switch gets no listener here; its change is sent to the server from
     * onPause.
     */
    private void loadSwitchs(View rootView) {
        urlShorteningSwitch = (Switch) rootView.findViewById(R.id.url_shortening_switch);
        twitterShortenerSwitch = (Switch) rootView.findViewById(R.id.twitter_shortener_switch);
        keepMeUpdatedSwitch = (Switch) rootView.findViewById(R.id.keep_me_updated_switch);

        urlShorteningSwitch.setOnCheckedChangeListener(onUrlShorteningCheckedListener);
        twitterShortenerSwitch.setOnCheckedChangeListener(onTwitterShortenerCheckedListener);

    }

    /**
     * Requires mUserSharedPreference, so it is only called from onViewCreated, after the store is
     * created.
     */
    private void setSwitchesState() {
        urlShorteningSwitch.setChecked(mUserSharedPreference.isUseShortURL());
        twitterShortenerSwitch.setChecked(mUserSharedPreference.isLongTweets());
        keepMeUpdatedSwitch.setChecked(mUserSharedPreference.isKeepMeUpdated());
    }

    //endregion

    //region Public methods

    @Override
    public String getScreenName() {
        // Fixed screen identifier returned to MitoFragment callers.
        return "settings";
    }

    //endregion

    //region Every Post User account
    private void setupObvaraAccountItems(View rootView) {

        // Opens the account settings screen with no network check.
        View evpUserSettings = rootView.findViewById(R.id.obvaraUserSettings);
        evpUserSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserAccountSettingsActivity.class);
                startActivity(intent);
                MitoAnimationHelper.slideIn(getActivity());
            }
        });

        View evpUserPosts = rootView.findViewById(R.id.obvaraMyPosts);
        evpUserPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // My posts needs a connection; without one, only the no-network toast is shown.
                if (NetworkUtils.isNetworkConnection(getActivity())) {
                    Intent intent = new Intent(getActivity(), MyPostsListActivity.class);
                    startActivity(intent);
                    MitoAnimationHelper.slideIn(getActivity());
                } else {
                    NetworkUtils.showToastNoNetworkConnection(getActivity());
                }
            }
        });
    }

    /**
     * Takes the root view explicitly so onCreateView, before getView() is set, and the receiver,
     * with getView(), can both use it. It requires a non-null user.
     */
    private void setupUserAccountInformation(View rootView, ObvaraUser user) {

        TextView displayName = (TextView) rootView.findViewById(R.id.obvaraUserDisplayNameTextView);
        displayName.setText(user.getDisplayName());

        TextView userEmail = (TextView) rootView.findViewById(R.id.obvaraUserEmailTextView);
        userEmail.setText(user.getEmail());

    }


    //endregion

    @Override
    public void onResume() {
        // Refreshes values that other screens may have changed, then smoothly scrolls back to the
        // top each time the fragment resumes.
        super.onResume();
        updatePhotoQuality();
        updateFeedbackCounter();

        if (lockableScrollVIew != null) {
            lockableScrollVIew.smoothScrollTo(0, 0);
        }
    }

    /**
     * Ends any open edit action mode so it does not outlive the screen. It sends keep-me-updated
     * only when the switch differs from the stored value; for example, stored true with the switch
     * off stores false and starts the service with false.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (evpSwapController != null) {
            evpSwapController.finishContextualMode();
        }

        //trigger call to keep Me up to Date
        if (changeKeepMeUpload()) {
            updateKeepMeUpload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(updateUserInformationReceiver);
    }

    //endregion

    //region Keep me updated


    private boolean changeKeepMeUpload() {
        // Returns false when either the switch or the store is still null, so a fragment paused
        // before its view was set up sends nothing.
        return (keepMeUpdatedSwitch != null && mUserSharedPreference != null) &&
                (keepMeUpdatedSwitch.isChecked() != mUserSharedPreference.isKeepMeUpdated());
    }

    private void updateKeepMeUpload() {
        // The preference is stored first, so a later onPause with no new change finds the values
        // equal and does not send again.
        mUserSharedPreference.setKeepMeUpdated(keepMeUpdatedSwitch.isChecked());

        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity().getApplicationContext());
        // WSHelper builds the request bundle from the access token and the new state. The bundle
        // carries the target URI under "com.obvara.android.arg.uri".
        Bundle bundle = WSHelper.getKeepMeUpdatedRequest(authenticationManager.getAccessToken(), keepMeUpdatedSwitch.isChecked());
        Uri action = (Uri) bundle.getParcelable("com.obvara.android.arg.uri");

        // The whole bundle goes to the ChangeKeepMeUpdateWS service as an extra, with the URI set
        // as the intent data.
        Intent serviceIntent = new Intent(getActivity(), ChangeKeepMeUpdateWS.class);
        serviceIntent.putExtra("com.obvara.android.arg.params", bundle);
        serviceIntent.setData(action);
        getActivity().startService(serviceIntent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only delegates to the superclass.
        super.onHiddenChanged(hidden);
    }
    //endregion

    public interface OnClickSettingsListener {
        void onClickSettingsButton();
    }

    /**
     * Jumps to the top at once, unlike the smooth scroll in onResume, and does nothing before the
     * view is created.
     */
    public void setScrollToTop() {

        if (lockableScrollVIew != null) {
            lockableScrollVIew.scrollTo(0, 0);
        }

    }

}
