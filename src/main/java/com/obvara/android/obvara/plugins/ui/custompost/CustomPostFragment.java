/*
 * Base screen for editing one social account's version of a post; each concrete plugin supplies
 * its customization object through getCustomPostObject. newInstance builds the fragment by
 * reflection from the account's declared class and passes the account identifier as an argument,
 * which onCreate turns back into mSocialAccount before the superclass recreates child fragments.
 * An in-use switch and an overlay gate editing. A text watcher keeps the character count and the
 * account's custom text in step with the edit field. Hashtag and mentions child lists appear in a
 * container driven by footer buttons and by broadcasts, whose receiver lives from onViewCreated to
 * onDestroyView.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.SliderFragmentManager;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;
import com.obvara.android.obvara.widgets.OnShowFragment;
import com.obvara.android.obvara.widgets.PostEditInterface;
import com.obvara.android.obvara.widgets.SocialAccountContainer;
import com.obvara.android.obvara.widgets.views.EVPTextLengthView;

/**
 * This class is abstract ready to be extend for each Mito plugin.
 */
public abstract class CustomPostFragment extends SliderFragmentManager implements HashtagMentionInterface, PostEditInterface, SocialAccountContainer, OnShowFragment, OnChildFragmentShowCallBack
{
    /**
     * POS and KEY are extra names on the TO_POS broadcast: the home button sends POS 0, while the
     * in-use switch sends the account key under KEY.
     */
    public static final String POS = "pos";
    public static final String TO_POS = "toHome";
    public static final String KEY = "toKey";
    /**
     * Serves both as a broadcast action that triggers updateKeyboard and as the saved-state key
     * for shouldUpdateKeyboard.
     */
    public static final String UPDATE_KEYBOARD_KEY = "update_keyboard";
    protected static final String MENTIONS_FRAGMENT = "mentions_fragment";
    private static final String HASHTAGS_FRAGMENT = "hashtags_fragment";
    /**
     * This variable is a flag for update keyboard
     */
    private boolean shouldUpdateKeyboard = false;
    /**
     * Handler to process and post UI updates
     */
    protected Handler viewHandler;
    /**
     * Covers the editor while the account is not in use and is hidden while it is in use.
     */
    protected View disableOverlay;
    protected CompoundButton inUseSwitch;
    /**
     * Social account whose post this Fragment is customizing.
     */
    protected SocialAccount mSocialAccount;
    protected EVPTextLengthView obvaraTextLenghtView;
    /**
     * The default count is the raw character count, so "hello" gives 5; the update is skipped when
     * the edit text or the counter is missing.
     */
    protected void setTextCount()
    {
        if (getEditText() != null)
        {
            String text = getEditText().getText().toString();
            if (obvaraTextLenghtView != null)
            {
                obvaraTextLenghtView.setTextCount(text.length());
            }
        }
    }
    /**
     * Holds the hashtag and mentions lists; back-press handling checks its visibility.
     */
    private View hashtagsMentionsContainer;
    /**
     * Set once onSaveInstanceState has run, which has already hidden the child fragments, so
     * onPause then skips hiding them.
     */
    private boolean mSavedState;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView. A list reloads with the empty
     * query only if its fragment exists and is not in NONE_MODE.
     */
    private BroadcastReceiver updateUICallBackReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            FragmentManager childFragmentManager = getChildFragmentManager();
            // Only the three actions added in registerReceivers reach this switch.
            switch (intent.getAction())
            {
                case "updateFriendsOnUI":
                    HashtagsMentionsFragment friendsFragment = (HashtagsMentionsFragment) childFragmentManager.findFragmentByTag(MENTIONS_FRAGMENT);
                    if (friendsFragment != null && friendsFragment.getMode() != HashtagsMentionsFragment.Modes.NONE_MODE)
                    {
                        friendsFragment.loadItems("");
                    }
                    break;
                case "updateHashTagsOnUI":
                    HashtagsMentionsFragment hashtagFragment = (HashtagsMentionsFragment) childFragmentManager.findFragmentByTag(HASHTAGS_FRAGMENT);
                    if (hashtagFragment != null && hashtagFragment.getMode() != HashtagsMentionsFragment.Modes.NONE_MODE)
                    {
                        hashtagFragment.loadItems("");
                    }
                    break;
                // Applies the keyboard state at once, unlike shouldUpdateKeyboard, which waits for
                // onResume.
                case UPDATE_KEYBOARD_KEY:
                    CustomPostFragment.this.updateKeyboard();
                    break;
            }
        }
    };

    private View.OnClickListener toHomeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            // Asks the host to go to position 0 through the TO_POS broadcast.
            Intent intent = new Intent();
            intent.setAction(TO_POS);
            intent.putExtra(POS, 0);
            getActivity().sendBroadcast(intent);
        }
    };
    private CompoundButton.OnCheckedChangeListener inUseCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean b)
        {
            // Changes that arrive while the view is gone are ignored entirely, so the account is
            // not updated either.
            final View view = getView();
            if (view != null)
            {
                //Store the new in-use state of the Social Account
                mSocialAccount.setInUse(b);
                disableOverlay.setVisibility(b ? View.GONE : View.VISIBLE);

                //And finally notify to update postCount
                BroadcastSender.updatePostCount(getActivity());


                //Send broadcast to update UI on the other networks
                BroadcastSender.updateInUse(getActivity(), mSocialAccount.key());

                //Send the account key with the toHome broadcast
                Intent intent = new Intent();
                intent.setAction(TO_POS);
                intent.putExtra(KEY, getSocialAccount().key());
                getActivity().sendBroadcast(intent);

                // Turning the account on arms shouldUpdateKeyboard so the next onResume focuses
                // the text and shows the keyboard; turning it off leaves the flag unchanged.
                if (b)
                {
                    shouldUpdateKeyboard = true;
                }
            }
        }
    };
    /*===================================
                 STATIC METHODS
    ===================================*/

    /**
     * Looks up the profile's social account and uses reflection to instance its custom post fragment,
     * passing the account identifier as argument.
     */
    public static CustomPostFragment newInstance(final Context context, final SocialAccountIdentifier socialAccountIdentifier)
    {
        SocialAccount account;
        CustomPostFragment fragment = null;
        try
        {
            account = SocialAccountIdentifier.getProfileSocialAccount(context, socialAccountIdentifier);
            // Needs a public no-argument constructor on the account's custom post class; if
            // instancing fails, the exception is logged and null is returned, so callers must
            // handle a null fragment.
            fragment = (CustomPostFragment) account.getCustomPostClass().newInstance();
            Bundle bundle = new Bundle();
            // onCreate reads this same key back to find the account again.
            bundle.putParcelable("account_identifier", socialAccountIdentifier);
            fragment.setArguments(bundle);
            fragment.setCustomID(account.key());
        }
        catch (java.lang.InstantiationException | IllegalAccessException e)
        {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return fragment;
    }
    /*===================================
                FULL LIFECYCLE
    ===================================*/

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Assumes the arguments were set by newInstance; without them getArguments() is null and
        // this line throws.
        SocialAccountIdentifier identifier = getArguments().getParcelable("account_identifier");

        mSocialAccount = SocialAccountIdentifier.getProfileSocialAccount(getActivity(), identifier);
        // Set first: super.onCreate re-creates saved child fragments, which read the account.
        super.onCreate(savedInstanceState);

        // Bound to the looper of the thread running onCreate, which is the main thread for
        // fragment callbacks.
        viewHandler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.custom_post_fragment, container, false);
        //Restore the keyboard flag saved in onSaveInstanceState
        if (savedInstanceState != null)
        {
            shouldUpdateKeyboard = savedInstanceState.getBoolean(UPDATE_KEYBOARD_KEY);
        }

        inUseSwitch = (CompoundButton) view.findViewById(R.id.inUseSwitch);
        // The listener is attached later by updateInUseState, after the switch has been set to the
        // account's state.
        inUseSwitch.setOnCheckedChangeListener(null);
        disableOverlay = view.findViewById(R.id.disableOverlay);
        // Provisional, based on the switch's inflated state; onViewCreated resets it from the
        // account through updateInUseState.
        disableOverlay.setVisibility(inUseSwitch.isChecked() ? View.GONE : View.VISIBLE);
        postEditText = (EditText) view.findViewById(R.id.postEditText);
        view.findViewById(R.id.toHome).setOnClickListener(toHomeListener);
        obvaraTextLenghtView = (EVPTextLengthView) view.findViewById(R.id.obvara_text_lenght_item);
        obvaraTextLenghtView.setCountDirectionIncremental(true);

        hashtagsMentionsContainer = view.findViewById(R.id.container);

        if (mSocialAccount != null)
        {
            // Looks up a drawable named after the account kind, so kind "twitter" gives
            // "logo_twitter"; getIdentifier returns 0 when no such drawable exists.
            int resId = getResources().getIdentifier("logo_" + mSocialAccount.getKind(), "drawable", getActivity().getPackageName());
            ((ImageView) view.findViewById(R.id.pluginCustomLogo)).setImageResource(resId);
            showHeaderUserName(view);
        }

        float customFooterHeight = getResources().getDimension(R.dimen.header_and_footer_height);
        final View headerView = view.findViewById(R.id.header);
        // The header height is the footer height plus the drag area plus the slider top padding,
        // all in pixels; for example 150 + 60 + 20 = 230, with any fraction dropped by the int
        // cast.
        float headerHeight = getResources().getDimension(R.dimen.dragArea) + getResources().getDimension(R.dimen.slider_padding_top);
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, (int) (customFooterHeight + headerHeight));
        headerView.setLayoutParams(headerLayoutParams);

        inflateCustomFooterFragment();
        return view;
    }

    /**
     * Shows the first non-empty value of email and user name, otherwise the display name; an empty
     * email with user name "jo" shows "jo".
     */
    protected void showHeaderUserName(View view)
    {
        TextView headerUserName = (TextView) view.findViewById(R.id.headerUserName);
        String email = mSocialAccount.getEmail();
        String user_name = mSocialAccount.getUser_name();
        if (TextUtils.isEmpty(email))
        {
            email = user_name;
        }

        String userName = TextUtils.isEmpty(email) ? mSocialAccount.getDisplay_name() : email;
        headerUserName.setText(userName);
    }

    /**
     * Resets the post for this account: empties the text, clears the customization and deselects
     * each footer toggle that exists; any exception is logged to Crashlytics and swallowed.
     */
    public void delete()
    {
        try
        {
            if (postEditText != null)
            {
                postEditText.setText("");
            }
            getCustomPostObject().clear();

            PostFooterFragment footerFragment = (PostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
            if (footerFragment != null)
            {
                if (footerFragment.getFriendsButton() != null)
                {
                    footerFragment.getFriendsButton().setSelected(false);
                }
                if (footerFragment.getPlaceButton() != null)
                {
                    footerFragment.getPlaceButton().setSelected(false);
                }
                if (footerFragment.getHashTagButton() != null)
                {
                    footerFragment.getHashTagButton().setSelected(false);
                }
                if (footerFragment.getMentionsButton() != null)
                {
                    footerFragment.getMentionsButton().setSelected(false);
                }
            }
        }
        catch (Exception e)
        {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Exactly one branch runs: a pending keyboard request wins and is consumed, otherwise the
        // text is reloaded from the post.
        if (shouldUpdateKeyboard)
        {
            updateKeyboard();
            shouldUpdateKeyboard = false;
        }
        else
        {
            updateText();
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so each created view gets one
        // registration.
        registerReceivers();
        setTextCount();
        updateInUseState();
    }

    /**
     * Syncs the switch and the overlay with the account; a null account counts as not in use.
     */
    protected void updateInUseState()
    {
        // The listener is detached while the checked state is set so that this sync does not fire
        // the in-use broadcasts.
        inUseSwitch.setOnCheckedChangeListener(null);
        boolean inUse = mSocialAccount != null && mSocialAccount.isInUse();
        //Check Social Account is in use
        inUseSwitch.setChecked(inUse);
        inUseSwitch.setOnCheckedChangeListener(inUseCheckedListener);
        disableOverlay.setVisibility(inUse ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShow()
    {
        setTextCount();
        updateInUseState();
        // Removing first keeps repeated onShow calls from registering the watcher twice; onPause
        // removes it again.
        postEditText.removeTextChangedListener(countTextWatcher);
        postEditText.addTextChangedListener(countTextWatcher);
        updateKeyboard();
        getCustomPostObject().restart();
    }

    /**
     * When the account is in use and the fragment is attached, focuses the text with the cursor at
     * the end and shows the keyboard; otherwise hides the keyboard.
     */
    public void updateKeyboard()
    {
        if (mSocialAccount != null && mSocialAccount.isInUse())
        {
            if (postEditText != null)
            {
                if (getActivity() != null)
                {
                    postEditText.requestFocus();
                    postEditText.setSelection(postEditText.getText().length());
                    ViewUtils.showKeyboard(getActivity(), postEditText);
                }
            }
        }
        else
        {
            ViewUtils.hideKeyboard(getActivity(), postEditText);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Any visible child fragments are hidden before the state is saved.
        if (isAnyFragmentVisible())
        {
            hideAllFragments();
        }
        mSavedState = true;
        outState.putBoolean(UPDATE_KEYBOARD_KEY, shouldUpdateKeyboard);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides child fragments on pause unless onSaveInstanceState has already done so.
        if (!mSavedState && isAnyFragmentVisible())
        {
            hideAllFragments();
        }

        if (getView() != null &&
                postEditText != null)
        {
            postEditText.removeTextChangedListener(countTextWatcher);
        }
    }

    /**
     * Picks the account's custom text if it is non-empty, otherwise PostObject's default text,
     * writes the choice back into the customization and then shows it; a default of "Hi" with
     * empty custom text makes both the field and the custom text "Hi".
     */
    public void updateText()
    {
        // Nothing to do while the fragment is not attached to an activity
        if (getActivity() == null)
        {
            return;
        }
        PostObject postObject = PostObject.getInstance(getActivity().getApplicationContext());
        String text = postObject.getDefaultText();
        MitoNetworkPostCustomizations customizations = null;
        String customPostText = "";
        if(mSocialAccount!= null)
        {
            customizations = mSocialAccount.getCustomPostCustomization();
        }
        if (customizations != null)
        {
            customPostText = customizations.getCustomPostText();
        }


        if (!TextUtils.isEmpty(customPostText))
        {
            text = customPostText;
        }

        if (customizations != null)
        {
            customizations.setCustomPostText(text);
        }

        if (postEditText != null)
        {
            try
            {
                postEditText.setEnabled(false);
                postEditText.setText(text);
                postEditText.setEnabled(true);
            }
            catch (Exception e)
            {
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    @Override
    public String getScreenName()
    {
        // Kind "twitter" gives "twitter_custom_post"; the result is null when there is no account.
        return mSocialAccount != null ? mSocialAccount.getKind() + "_custom_post" : null;
    }

    @Override
    public SocialAccount getSocialAccount()
    {
        return mSocialAccount;
    }

    protected abstract MitoNetworkPostCustomizations getCustomPostObject();

    /**
     * Registers on the activity, which is also what onDestroyView unregisters from.
     */
    private void registerReceivers()
    {
        //Update hashtags, friends and keyboard on UI
        IntentFilter hashTagsFilter = new IntentFilter();
        hashTagsFilter.addAction("updateHashTagsOnUI");
        hashTagsFilter.addAction("updateFriendsOnUI");
        hashTagsFilter.addAction(UPDATE_KEYBOARD_KEY);
        getActivity().registerReceiver(updateUICallBackReceiver, hashTagsFilter);
    }

    @Override
    public EditText getEditText()
    {
        return postEditText;
    }

    /**
     * Recounts on every change, but stores the text into the customization only while the fragment
     * is visible to the user, so changes made while it is hidden do not overwrite the custom text.
     */
    private TextWatcher countTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            String newPostText = s.toString();
            setTextCount();
            if (getCustomPostObject() != null &&
                    isVisible() && getUserVisibleHint())
            {
                getCustomPostObject().setCustomPostText(newPostText);
            }
        }


        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
        {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2)
        {
        }
    };


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonShowMentions:
                //Append a mention char and move the cursor after it
                postEditText.setText(postEditText.getText() + "@");
                postEditText.setSelection(postEditText.length());
                postEditText.requestFocus();
                ViewUtils.showKeyboard(getActivity(), postEditText);
                break;

            case R.id.buttonShowHashTags:
                // The selection state of the footer's hashtag button decides between showing and
                // dismissing the list.
                if (((PostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter)).getHashTagButton().isSelected())
                {
                    showHashtagFragment();
                }
                else {
                    dismissHashtagFragment();
                }
                break;
        }
    }

    /*===============================
                CONTAINER SHOW/DISMISS CALLBACKS
    ===============================*/
    @Override
    protected void showContainer()
    {
        super.showContainer();
        View view = getView();
        if (view != null)
        {
            // INVISIBLE rather than GONE, so the counter keeps its space while the container is
            // shown.
            view.findViewById(R.id.obvara_text_lenght_item).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onContainerGone()
    {
        super.onContainerGone();
        View view = getView();
        if (view != null)
        {
            view.findViewById(R.id.obvara_text_lenght_item).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showHashtagFragment()
    {
        showContainer();
        // The child list receives an identifier rebuilt from the account, under the same
        // "account_identifier" key that newInstance uses.
        SocialAccountIdentifier socialAccountIdentifier = SocialAccountIdentifier.buildFromSocialAccount(mSocialAccount);
        Bundle bundle = new Bundle();
        bundle.putParcelable("account_identifier", socialAccountIdentifier);
        super.showHashtagFragment(bundle);
    }

    @Override
    public void showMentionsFragment()
    {
        showContainer();
        SocialAccountIdentifier socialAccountIdentifier = SocialAccountIdentifier.buildFromSocialAccount(mSocialAccount);
        Bundle bundle = new Bundle();
        bundle.putParcelable("account_identifier", socialAccountIdentifier);
        super.showMentionsFragment(bundle);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Unregistered before super, pairing with registerReceivers in onViewCreated.
        getActivity().unregisterReceiver(updateUICallBackReceiver);
        super.onDestroyView();
    }

    /**
     * True when the hashtags and mentions container is showing or any child fragment is visible;
     * handleBackPressed then closes both.
     */
    public boolean willHandleBackPressed()
    {
        if (hashtagsMentionsContainer != null && hashtagsMentionsContainer.getVisibility() == View.VISIBLE)
        {
            return true;
        }
        else
        {
            return isAnyFragmentVisible();
        }
    }


    @Override
    public void onChildFragmentShow(MitoChildFragment childFragment)
    {
        //NOOP
    }

    /**
     * Dismisses the container and hides every child fragment.
     */
    public void handleBackPressed()
    {
        dismissContainer();
        hideAllFragments();
    }
}
