/*
 * Lets the user edit the post text for one network plugin, picked by the "kind" argument, and
 * switch that plugin on or off for posting. newInstance builds the plugin's own subclass by
 * reflection and stores the kind in the arguments. onCreate resolves the plugin from that kind,
 * and onCreateView builds the editor and adds the subclass's footer fragment. Text moves from the
 * shared MitoPostObject into the edit box in updateText, and back through countTextWatcher while
 * the fragment is visible. The switch state read in setInUseState is compared in onPause to save
 * only real changes, and a broadcast receiver refreshes the hashtag and mention panels.
 */
package com.obvara.android.mito.plugins.ui.custompost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.SliderFragmentManager;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.googleplus.ui.GooglePlusPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.MitoPluginContainer;
import com.obvara.android.mito.widgets.OnShowCallBack;
import com.obvara.android.mito.widgets.PostEditInterface;
import com.obvara.android.mito.widgets.views.ObvaraTextLengthView;
import com.obvara.mito.R;

public abstract class CustomPostFragment extends SliderFragmentManager implements View.OnClickListener,
        HashtagMentionInterface, PostEditInterface, MitoPluginContainer, OnShowCallBack {

    public static final String KIND = "kind";
    public static final String TO_HOME = "toHome";
    protected static final String MENTIONS_FRAGMENT = "mentions_fragment";
    private static final String HASHTAGS_FRAGMENT = "hashtags_fragment";

    protected View disableOverlay;
    private View hashtagsMentionsContainer;

    private MitoPlugin mitoPlugin;
    protected CompoundButton inUseSwitch;
    private boolean mSavedState;
    protected ObvaraTextLengthView obvaraTextLenghtView;
    private boolean initialState;
    protected Handler viewHandler;

    /**
     * Only InstantiationException and IllegalAccessException are caught; on either, the method
     * logs the error and returns null, so callers must handle a null fragment. The plugin's custom
     * post class needs a no-argument constructor and must be a CustomPostFragment subclass.
     */
    public static CustomPostFragment newInstance(Context ctx, String kind) {
        CustomPostFragment fragment = null;
        MitoEngine mitoInstance = MitoEngine.getInstance(ctx);
        MitoPlugin plugin = mitoInstance.getPluginByKind(kind);
        try {
            fragment = (CustomPostFragment) plugin.getCustomPostClass().newInstance();
            Bundle args = new Bundle();
            args.putString(KIND, kind);
            fragment.setArguments(args);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; without them, or without KIND, the plugin
        // cannot be resolved.
        Bundle args = getArguments();
        String kind = args.getString(KIND);
        MitoEngine mitoInstance = MitoEngine.getInstance(getActivity());
        mitoPlugin = mitoInstance.getPluginByKind(kind);
        // The handler is bound to the thread running onCreate, normally the main thread, and is
        // left for subclasses to post view work on.
        viewHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_obvara_main_custom, container, false);
        // The logo resource name is built from the kind, so kind "twitter" looks up drawable
        // "twitter_custom_logo"; getIdentifier gives 0 when no such drawable exists.
        int id = getResources().getIdentifier(mitoPlugin.kind() + "_custom_logo", "drawable", getActivity().getPackageName());
        ImageView logoNetwork = (ImageView) root.findViewById(R.id.pluginCustomLogo);
        logoNetwork.setImageResource(id);
        inUseSwitch = (CompoundButton) root.findViewById(R.id.inUseSwitch);
        inUseSwitch.setOnCheckedChangeListener(inUseCheckedListener);
        disableOverlay = root.findViewById(R.id.disableOverlay);
        // The overlay starts in step with the switch; inUseCheckedListener keeps it in step after
        // that.
        disableOverlay.setVisibility(inUseSwitch.isChecked() ? View.GONE : View.VISIBLE);
        postEditText = (EditText) root.findViewById(R.id.postEditText);
        root.findViewById(R.id.toHome).setOnClickListener(toHomeListener);
        obvaraTextLenghtView = (ObvaraTextLengthView) root.findViewById(R.id.obvara_text_lenght_item);
        obvaraTextLenghtView.setCountDirectionIncremental(true);
        hashtagsMentionsContainer = root.findViewById(R.id.container);
        // Runs after the views are found because the footer is placed into the customFooter
        // container of the layout just inflated.
        inflateCustomFragment();
        return root;
    }

    /**
     * Resets the editor: empties the text, clears the network's custom post data and deselects the
     * toolbar and footer buttons. Any exception is logged and swallowed, so a partial reset can go
     * unnoticed.
     */
    public void delete() {
        try {
            if (postEditText != null) {
                postEditText.setText("");
            }
            getCustomPostObject().clear();
            setSelectedHashtagButton(false);
            setSelectedMentionButton(false);
            final CustomPostFooterFragment fragment = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
            if (fragment != null) {
                if (fragment.getFriendsButton() != null) {
                    fragment.getFriendsButton().setSelected(false);
                }
                if (fragment.getPlaceButton() != null) {
                    fragment.getPlaceButton().setSelected(false);
                }
                if (fragment.getHashTagButton() != null) {
                    fragment.getHashTagButton().setSelected(false);
                }
                if (fragment.getMentionsButton() != null) {
                    fragment.getMentionsButton().setSelected(false);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isVisible = isVisible();
        boolean isVisibleToUser = getUserVisibleHint();
        // The watcher is removed before it is added so that repeated resumes leave exactly one
        // copy attached; this only happens when the fragment is shown to the user.
        if (postEditText != null && isVisible && isVisibleToUser) {
            postEditText.removeTextChangedListener(countTextWatcher);
            postEditText.addTextChangedListener(countTextWatcher);
            postEditText.requestFocus();
            if (getActivity() != null) {
                ViewUtils.showKeyboard(getActivity(), postEditText);
            }
        }
        // Runs on every resume, visible or not, so the box always reloads the stored text.
        updateText();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receivers registered here are unregistered in onDestroy.
        registerReceivers();
        updateText();
        // Set after updateText so the counter reflects the text just loaded.
        obvaraTextLenghtView.setTextCount(postEditText.getText().length());
        setInUseState();
    }

    /**
     * Refreshes the counter and takes the plugin's in-use state again as the new baseline for
     * onPause.
     */
    public void onShow() {
        obvaraTextLenghtView.setTextCount(postEditText.getText().length());
        setInUseState();
    }

    /**
     * setChecked also fires inUseCheckedListener, so the overlay follows the plugin state.
     * initialState records the value onPause compares against.
     */
    private void setInUseState() {
        boolean inUseState = mitoPlugin.isInUse();
        inUseSwitch.setChecked(inUseState);
        initialState = inUseState;
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Hides child panels before the state is saved. The flag then makes later onPause calls
        // skip a second hideAllFragments.
        hideAllFragments();
        mSavedState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mSavedState) {
            hideAllFragments();
        }
        if (getView() != null) {
            if (postEditText != null) {
                postEditText.removeTextChangedListener(countTextWatcher);
            }
            // The plugin is updated, and the header bar redrawn by broadcast, only when the switch
            // differs from the state taken in setInUseState.
            boolean currentState = inUseSwitch.isChecked();
            if (currentState != initialState) {
                mitoPlugin.setPluginInUse(currentState);
                MitoBroadcastSender.redrawHeaderBar(getActivity());
            }
        }
    }

    /**
     * Picks the network's custom text, or the default post text when that is empty, and writes the
     * choice back as the custom text. For example, custom "" and default "Hello" show "Hello" and
     * store "Hello" for the network. The cursor goes to the end of the text. Nothing happens when
     * no activity is attached.
     */
    public void updateText() {
        if (getActivity() != null) {
            MitoPostObject post = MitoPostObject.getInstance(getActivity().getApplicationContext());
            String genericText = post.getDefaultText();
            MitoNetworkPostCustomizations network = post.getCustomPostForNetwork(mitoPlugin.kind(), mitoPlugin);
            String customText = "";
            if (network != null) {
                customText = network.getCustomPostText();
            }
            if (TextUtils.isEmpty(customText)) {
                customText = genericText;
            }

            if (network != null) {
                network.setCustomPostText(customText);
            }
            final String customPost = customText;
            boolean isVisible = isVisible();
            boolean isVisibleToUser = getUserVisibleHint();
            if (postEditText != null) {
                postEditText.setText(customPost);
                postEditText.setSelection(customPost.length());
                if (isVisible && isVisibleToUser) {
                    postEditText.requestFocus();
                }
            }
        }
    }

    /**
     * Needs an attached activity. The result can be null, which updateText and countTextWatcher
     * check for.
     */
    protected MitoNetworkPostCustomizations getCustomPostObject() {
        MitoPostObject post = MitoPostObject.getInstance(getActivity().getApplicationContext());
        return post.getCustomPostForNetwork(mitoPlugin.kind(), mitoPlugin);
    }

    /**
     * Does nothing when the view is not created yet or the button is not in the layout;
     * setSelectedMentionButton below works the same way.
     */
    @Override
    public void setSelectedHashtagButton(boolean selected) {
        View view = getView();
        if (view != null) {
            if (view.findViewById(R.id.buttonShowHashTags) != null) {
                view.findViewById(R.id.buttonShowHashTags).setSelected(selected);
            }
        }
    }

    @Override
    public void setSelectedMentionButton(boolean selected) {
        View view = getView();
        if (view != null) {
            if (view.findViewById(R.id.buttonShowMentions) != null) {
                view.findViewById(R.id.buttonShowMentions).setSelected(selected);
            }
        }
    }

    @Override
    public String getScreenName() {
        // For kind "twitter" this gives "twitter_custom_post".
        return mitoPlugin.kind() + "_custom_post";
    }

    private void registerReceivers() {
        // These two actions are the ones updateUICallBackReceiver switches on.
        IntentFilter intf = new IntentFilter();
        intf.addAction("updateHashTagsOnUI");
        intf.addAction("updateFriendsOnUI");
        getActivity().registerReceiver(updateUICallBackReceiver, intf);
    }

    /**
     * loads the custom footer fragment of this network
     */
    private void inflateCustomFragment() {
        // A null class means this network has no footer. The class name is the tag, so a footer
        // already held by the child fragment manager, for example after recreation, is not added
        // twice.
        Class<? extends CustomPostFooterFragment> fragmentClass = getCustomFooterClass();
        if (fragmentClass != null) {
            CustomPostFooterFragment fragment = null;
            try {
                fragment = fragmentClass.newInstance();

            } catch (InstantiationException | IllegalAccessException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
                return;
            }
            String tag = fragment.getClass().getName();
            FragmentManager sfm = getChildFragmentManager();
            if (sfm.findFragmentByTag(tag) == null) {
                FragmentTransaction ft = sfm.beginTransaction();
                ft.replace(R.id.customFooter, fragment, tag);
                ft.commit();
            }
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onFooterViewCreated(View view, Bundle savedInstanceState) {
    }

    public abstract Class<? extends CustomPostFooterFragment> getCustomFooterClass();

    /**
     * Updates a panel only if it exists under its tag and is not in NONE_MODE; it is then shown,
     * its progress is stopped and its default items are reloaded.
     */
    private BroadcastReceiver updateUICallBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentManager manager = getChildFragmentManager();
            String action = intent.getAction();
            switch (action) {
                case "updateHashTagsOnUI": {
                    HashtagsMentionsFragment hashtagsFragment = (HashtagsMentionsFragment) manager.findFragmentByTag(HASHTAGS_FRAGMENT);
                    if (hashtagsFragment != null && hashtagsFragment.getMode() != HashtagsMentionsFragment.Modes.NONE_MODE) {
                        showHashtagFragment();
                        hashtagsFragment.dismissProgress();
                        hashtagsFragment.showItemsFromDefault();
                    }
                    break;
                }
                case "updateFriendsOnUI": {
                    // The intent must carry a non-null "name" extra, because equals is called on
                    // it.
                    String kind = intent.getStringExtra("name");

                    // When both the broadcast and this plugin are "googleplus", this fragment is
                    // cast to GooglePlusPostFragment, so that plugin's custom post class must be
                    // that type.
                    if (kind.equals("googleplus") && "googleplus".equals(getMitoPlugin().kind())) {
                        GooglePlusPostFragment friendsFragment = (GooglePlusPostFragment) CustomPostFragment.this;
                        friendsFragment.dismissProgress();
                        friendsFragment.query();
                    } else {
                        HashtagsMentionsFragment mentionsFragment = (HashtagsMentionsFragment) manager.findFragmentByTag(MENTIONS_FRAGMENT);
                        if (mentionsFragment != null && mentionsFragment.getMode() != HashtagsMentionsFragment.Modes.NONE_MODE) {
                            showMentionsFragment();
                            mentionsFragment.dismissProgress();
                            mentionsFragment.showItemsFromDefault();
                        }
                    }


                    break;
                }
            }
        }
    };

    private View.OnClickListener toHomeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends a TO_HOME broadcast; this fragment itself does not receive it.
            getActivity().sendBroadcast(new Intent().setAction(TO_HOME));
        }
    };

    private CompoundButton.OnCheckedChangeListener inUseCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Guarded by getView because setChecked can fire this callback when no view exists.
            if (getView() != null) {
                disableOverlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        }
    };

    private TextWatcher countTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The counter always follows the text. The custom post text is saved only while the
        // fragment is visible to the user, so text set while it is hidden does not overwrite the
        // stored value.
        @Override
        public void afterTextChanged(Editable s) {
            final String customPost = s.toString();
            if (obvaraTextLenghtView != null) {
                obvaraTextLenghtView.setTextCount(customPost.length());
            }

            if (getCustomPostObject() != null) {
                if (isVisible() && getUserVisibleHint()) {
                    getCustomPostObject().setCustomPostText(customPost);
                }
            }
        }
    };

    @Override
    public EditText getEditText() {
        return postEditText;
    }

    @Override
    public MitoPlugin getMitoPlugin() {
        return mitoPlugin;
    }

    @Override
    public void onClick(View v) {
        // Appends "@" at the end, not at the cursor: "Hi" becomes "Hi@" with the cursor at 3.
        if (v.getId() == R.id.buttonShowMentions) {
            String currentText = postEditText.getText() + "@";
            postEditText.setText(currentText);
            postEditText.setSelection(currentText.length());
        } else if (v.getId() == R.id.buttonShowHashTags) {
            // Needs the footer to be present; the footer's hashtag button state decides whether
            // the panel opens or closes.
            CustomPostFooterFragment fragment = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
            if (fragment.getHashTagButton().isSelected()) {
                showHashtagFragment();
            } else {
                dismissHashtagFragment();
            }
        }
    }

    /**
     * The character counter and the suggestion container are never shown together: dismissing the
     * container brings the counter back, and showContainer hides it again.
     */
    public void dismissContainer() {
        showCountViewRunnable.run();
        hashtagsMentionsContainer.setVisibility(View.GONE);

    }

    public void showContainer() {
        hideCountViewRunnable.run();
        hashtagsMentionsContainer.setVisibility(View.VISIBLE);

    }

    /**
     * The show overrides make the container visible before the base class shows a panel, and the
     * dismiss overrides hide it only after the base class dismisses.
     */
    @Override
    public void showHashtagFragment() {
        showContainer();
        super.showHashtagFragment();
    }

    @Override
    public void showMentionsFragment() {
        showContainer();
        super.showMentionsFragment();
    }

    @Override
    public void dismissHashtagFragment() {
        super.dismissHashtagFragment();
        dismissContainer();
    }

    @Override
    public void dismissMentionFragment() {
        super.dismissMentionFragment();
        dismissContainer();
    }


    protected Runnable showCountViewRunnable = new Runnable() {
        @Override
        public void run() {
            obvaraTextLenghtView.setVisibility(View.VISIBLE);
        }
    };

    protected Runnable hideCountViewRunnable = new Runnable() {
        @Override
        public void run() {
            obvaraTextLenghtView.setVisibility(View.GONE);

        }
    };

    @Override
    public void onShow(MitoChildFragment fragmentToShow) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updateUICallBackReceiver);
    }

    /**
     * Back is claimed while the suggestion container is open or any managed child fragment is
     * visible.
     */
    public boolean willHandleBackPressed() {
        if (hashtagsMentionsContainer != null && hashtagsMentionsContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return isAnyFragmentVisible();
    }

    public void handleBackPressed() {
        if (hashtagsMentionsContainer != null && hashtagsMentionsContainer.getVisibility() == View.VISIBLE) {
            // Calls the base dismiss methods directly, so the container is hidden once, by the
            // dismissContainer call below, instead of once for each override.
            super.dismissHashtagFragment();
            super.dismissMentionFragment();
            dismissContainer();
        } else {
            hideAllFragments();
        }
    }
}
