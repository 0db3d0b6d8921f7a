/*
 * Customizes a post for a Twitter account on top of CustomPostFragment, adding the Twitter footer,
 * a Twitter-specific character count and a location toggle. The counter's short-tweet mode is
 * refreshed from the shared PostObject when the view is created and each time the screen is shown.
 * Tapping the location button hides the keyboard, stores the button's state in the account's
 * TwitterPostCustomizations and requests the map slider fragment under MAP_TWITTER_FRAGMENT. When
 * the post text gains focus, that slider is removed again and the button is resynced from the
 * stored flag.
 */
package com.obvara.android.obvara.plugins.impl.twitter.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.TwitterAccount;
import com.obvara.android.obvara.plugins.impl.twitter.TwitterPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.plugins.ui.custompost.ShareYourLocationFragment;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.MapSupporter;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;

public class TwitterPostFragment extends CustomPostFragment implements MapSupporter, OnChildFragmentShowCallBack
{
    /**
     * Tag under which the location map slider is requested, looked up and removed.
     */
    public static final String MAP_TWITTER_FRAGMENT = "map_twitter_fragment";

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(final View view, final boolean b)
        {
            // Runs only when the post text gains focus; losing focus leaves the map slider as it
            // is.
            if (b)
            {
                removeFragmentByTag(MAP_TWITTER_FRAGMENT);
                updateLocationIcon(getView());
            }
        }
    };

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Short-tweet mode is on exactly when PostObject does not limit the post text.
        boolean active = !PostObject.getInstance(getActivity()).isPostTextLimited();
        updateTextLengthView(active);
        postEditText.setOnFocusChangeListener(onFocusChangeListener);
    }


    /**
     * The button's selected state mirrors the customization's share-location flag; a null view,
     * before creation or after destruction, is ignored.
     */
    private void updateLocationIcon(View view)
    {
        if (view != null)
        {
            View location = view.findViewById(R.id.buttonLocation);
            location.setSelected(getCustomPostObject().isShareLocation());
        }
    }

    @Override
    public void onShow()
    {
        super.onShow();
        updateLocationIcon(getView());
        // Applies the same short-tweet rule as onViewCreated each time the screen is shown, then
        // recounts the text.
        boolean active = !PostObject.getInstance(getActivity().getApplicationContext()).isPostTextLimited();
        updateTextLengthView(active);
        setTextCount();
    }

    @Override
    protected void setTextCount()
    {
        // Counts with PostObject's Twitter length rule rather than the raw character count the
        // base class uses.
        int count = PostObject.getInstance(getActivity().getApplicationContext()).getTwitterTextLenght(getEditText().getText().toString());

        obvaraTextLenghtView.setTextCount(count);
    }

    private void updateTextLengthView(boolean active)
    {
        obvaraTextLenghtView.setActiveShortTweets(active);
    }

    @Override
    protected TwitterPostCustomizations getCustomPostObject()
    {
        // The cast requires the account's customization to be a TwitterPostCustomizations; any
        // other type throws ClassCastException.
        return (TwitterPostCustomizations) mSocialAccount.getCustomPostCustomization();
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.buttonShowMentions:
                // Replaces the base behaviour of appending '@': the selection state of the
                // footer's mentions button decides whether the mentions list is shown or
                // dismissed.
                if (((PostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter)).getMentionsButton().isSelected())
                {
                    showMentionsFragment();
                }
                else
                {
                    dismissMentionFragment();
                }
                break;

            case R.id.buttonLocation:
                ViewUtils.hideKeyboard(getActivity(), postEditText);
                // Clearing focus means the next tap on the text produces a fresh focus gain, which
                // is what makes the focus listener remove the map slider.
                postEditText.clearFocus();
                PostFooterFragment footerFragment = (PostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
                // Nothing happens until the footer's view exists.
                if (footerFragment.getView() != null)
                {
                    getCustomPostObject().setShareLocation(v.isSelected());
                    Fragment mapFragment = getChildFragmentManager().findFragmentByTag
                            (MAP_TWITTER_FRAGMENT);
                    View viewById = footerFragment.getView().findViewById(R.id.buttonLocation);
                    // The slider call is made only when there is no map fragment yet or when its
                    // visibility disagrees with the button: selected but hidden, or unselected but
                    // visible.
                    if (mapFragment == null ||
                            (viewById.isSelected() && !mapFragment.isVisible()) ||
                            (!viewById.isSelected() && mapFragment.isVisible()))
                    {
                        showSliderFragment(ShareYourLocationFragment.class, MAP_TWITTER_FRAGMENT, this);
                    }
                }
                break;
            default:
                super.onClick(v);
        }
    }


    @Override
    public String getScreenName()
    {
        return "twitter_settings";
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass()
    {
        return TwitterFooterFragment.class;
    }


    @Override
    public void onChildFragmentShow(final MitoChildFragment childFragment)
    {
        //NOOP
    }

    /**
     * Turns location sharing off: requests the map slider under the same tag, then clears the
     * stored flag and deselects the button so the button and the customization agree.
     */
    @Override
    public void onTurnOffLocation()
    {
        showSliderFragment(ShareYourLocationFragment.class, MAP_TWITTER_FRAGMENT, this);
        getCustomPostObject().setShareLocation(false);
        if (getView() != null)
        {
            View viewById = getView().findViewById(R.id.buttonLocation);
            viewById.setSelected(false);
        }
    }


    @Override
    public TwitterAccount getSocialAccount()
    {
        // The cast assumes the account behind this screen is a TwitterAccount.
        return (TwitterAccount) mSocialAccount;
    }
}
