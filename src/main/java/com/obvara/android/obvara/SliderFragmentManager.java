/*
 * Base fragment that manages sliding child panels (MitoChildFragment) through its child fragment
 * manager. Panels are created on demand from a class, added hidden under a tag, and then toggled.
 * Showing a panel hides every other tracked panel, and asking for a panel that is already visible
 * hides it and returns focus to postEditText. fragmentsTags holds the tags these loops walk. Most
 * transactions are executed at once so that findFragmentByTag sees the change. The class also
 * inflates an optional custom footer and shows or dismisses the hashtag and mention panels in
 * R.id.container, collapsing the container after the medium animation delay.
 */
package com.obvara.android.obvara;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.plugins.ui.custompost.HashtagMentionInterface;
import com.obvara.android.obvara.plugins.ui.custompost.HashtagsFragment;
import com.obvara.android.obvara.plugins.ui.custompost.HashtagsMentionsFragment;
import com.obvara.android.obvara.plugins.ui.custompost.MentionsFragment;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;
import com.obvara.android.obvara.widgets.ShowableItem;
import com.obvara.android.obvara.widgets.views.EVPStatusBarIcon;

import java.util.ArrayList;
import java.util.List;

public abstract class SliderFragmentManager extends MitoFragment implements OnChildFragmentShowCallBack,
        HashtagMentionInterface,
        View.OnClickListener
{

    /**
     * Kept free of duplicates by addFragmentTag and shrunk only by removeFragmentByTag; the loops
     * skip any tag whose fragment can no longer be found.
     */
    public List<String> fragmentsTags = new ArrayList<>();
    protected EditText postEditText;
    /**
     * Created with the fragment and bound to the looper of the thread that built it; used only to
     * delay collapsing the container.
     */
    private final Handler uiHandler = new Handler();

    //Tags
    private static final String HASHTAGS_FRAGMENT = "hashtags_fragment";
    protected static final String MENTIONS_FRAGMENT = "mentions_fragment";

    /**
     * A container of 0 falls back to R.id.sliderContainter, with no back stack entry, so back
     * press does not undo the add.
     */
    protected void addSelectionFragment(final MitoChildFragment fragment, final String fragment_tag) {
        addSelectionFragment(fragment, fragment_tag, 0, false);
    }

    protected void addSelectionFragment(final MitoChildFragment fragment,
                                        final String fragment_tag,
                                        final int container,
                                        final boolean addToBackStack) {
        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction tr = fm.beginTransaction();

        if (fragment.hasAnimations()) tr.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);

        //Add to container
        tr.add(container == 0 ? R.id.sliderContainter : container, fragment, fragment_tag);


        //Set as hidden
        tr.hide(fragment);

        if (addToBackStack) tr.addToBackStack(null);

        //Commit transactions
        tr.commit();

        // Executing right away makes the fragment findable by tag when this returns; it is still
        // hidden, so isVisible() is false.
        fm.executePendingTransactions();

        addFragmentTag(fragment_tag);
    }

    protected MitoChildFragment showSliderFragment(final Class<? extends MitoChildFragment> clazz,
                                                   final String fragment_tag,
                                                   final OnChildFragmentShowCallBack callBack)
                                                    {
        return showSliderFragment(clazz, fragment_tag, callBack, 0, null);
    }

    protected MitoChildFragment showSliderFragment(final Class<? extends MitoChildFragment> clazz,
                                                   final String fragment_tag,
                                                   final OnChildFragmentShowCallBack callBack,
                                                   final int container) {

        return showSliderFragment(clazz, fragment_tag, callBack, container, null);
    }
    protected MitoChildFragment showSliderFragment(final Class<? extends MitoChildFragment> clazz,
                                                   final String fragment_tag,
                                                   final OnChildFragmentShowCallBack callBack,
                                                   final int container,
                                                   final Bundle extras)
                                                  {
        FragmentManager fm = getChildFragmentManager();

        // Reuses a panel already holding this tag; the cast assumes whatever holds the tag is a
        // MitoChildFragment.
        MitoChildFragment fragment = (MitoChildFragment) fm.findFragmentByTag(fragment_tag);

        if (fragment == null) {
            try {
                // newInstance needs an accessible no-argument constructor; failures are logged and
                // reported to Crashlytics.
                fragment = clazz.newInstance();

                if(extras != null) {
                    fragment.setArguments(extras);
                }

                // setVisible is the child's own method; the toggle below reads the framework's
                // isVisible(), which is false for the panel just added hidden, so a new panel
                // takes the show branch.
                fragment.setVisible(true);

                addSelectionFragment(fragment, fragment_tag, container, false);

            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
        } else {
            // Re-tracks an existing panel; fragmentsTags is not saved, so after recreation it
            // starts empty while the child manager restores its fragments.
            addFragmentTag(fragment_tag);
        }

        return handleFragmentsSlides(callBack, fragment, fragment_tag);
    }

    /**
     * Toggles a panel. If it is hidden, it is shown and every other tracked panel is hidden in one
     * transaction; if it is visible, it is hidden and postEditText gets focus. Example: tags [A,
     * B] with B visible, showing A makes A visible and hides B.
     */
    protected MitoChildFragment handleFragmentsSlides(OnChildFragmentShowCallBack mOnChildFragmentShowCallBack, MitoChildFragment fragment, String fragment_tag) {

        //Show if hidden, hide if visible
        if (!fragment.isVisible()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction tr = fm.beginTransaction();

            if(fragment.hasAnimations()) {
                tr.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);
            }
            //Show it and hide the others
            fragment.setVisible(true);
            tr.show(fragment);

            // The callback fires before the commit, so the panel is not yet on screen when it
            // runs.
            mOnChildFragmentShowCallBack.onChildFragmentShow(fragment);

            for (String tag : fragmentsTags) {
                if (!tag.equals(fragment_tag)) {
                    MitoChildFragment hidefragment = (MitoChildFragment) fm.findFragmentByTag(tag);

                    if (hidefragment != null) {
                        hideFragment(tr, hidefragment);
                    }
                }
            }

            // Added after the loop, since adding to fragmentsTags while iterating it would throw
            // ConcurrentModificationException.
            addFragmentTag(fragment_tag);

            //Commit transactions
            tr.commit();
            fm.executePendingTransactions();

        } else {
            hideFragmentByTag(fragment_tag);
            // postEditText must be set by the subclass before a visible panel is toggled off.
            postEditText.requestFocus();
        }
        return fragment;
    }


    /**
     * Returns true at the first tracked panel that is visible; an empty tag list gives false.
     */
    public boolean isAnyFragmentVisible() {

        FragmentManager fm = getChildFragmentManager();

        for (String tag : fragmentsTags) {
            MitoChildFragment fragment = (MitoChildFragment) fm.findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                return true;
            }
        }

        return false;
    }

    public void hideAllFragments() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();

        // If a lookup or cast fails, the error is reported and the hides already queued are still
        // committed.
        try {
            for (String tag : fragmentsTags) {

                MitoChildFragment fragment = (MitoChildFragment) fm.findFragmentByTag(tag);
                if (fragment != null && fragment.isVisible()) {
                    hideFragment(tr, fragment);
                }
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
        // commit() throws IllegalStateException if it is called after the host's state has been
        // saved.
        tr.commit();
        fm.executePendingTransactions();
    }

    private void removeFragmentTag(final String tag) {
        fragmentsTags.remove(tag);
    }

    /**
     * Ignores a tag that is already present, so each panel is handled once per loop.
     */
    private void addFragmentTag(final String tag) {
        if (!fragmentsTags.contains(tag)) {
            fragmentsTags.add(tag);
        }
    }

    /**
     * Only a visible panel gets the exit animation and a deselected button; the removal is queued
     * either way.
     */
    private void removeFragment(final FragmentTransaction t, final MitoChildFragment fragment) {
        if (fragment.isVisible()) {
            if(fragment.hasAnimations()) {
                t.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);
            }
            desselectButton(fragment);
        }

        t.remove(fragment);
    }

    /**
     * Looks up the child's button ID inside the parent fragment's view and unselects it; it does
     * nothing if the parent, its view or that view is missing.
     */
    private void desselectButton(final MitoChildFragment fragment) {
        int id = fragment.getButtonID();

        Fragment parentFragment = fragment.getParentFragment();

        if (parentFragment != null && parentFragment.getView() != null) {
            View view = parentFragment.getView().findViewById(id);
            if (view != null) {
                view.setSelected(false);
            }
        }
    }

    /**
     * Hidden panels are left alone. For a visible one, onCloseFragment runs when the hide is
     * queued, before the commit, and the button is deselected only if it is selectable.
     */
    private void hideFragment(final FragmentTransaction t, final MitoChildFragment fragment) {
        if (fragment.isVisible()) {

            if(fragment.hasAnimations()) {
                t.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);
            }

            t.hide(fragment);

            fragment.onCloseFragment();
            EVPStatusBarIcon button = fragment.getButton();

            if (button != null && button.isSelectable()) {
                desselectButton(fragment);
            }
        }
    }

    /**
     * Returns the removed panel or null. The tag leaves fragmentsTags only when a fragment was
     * found.
     */
    protected MitoChildFragment removeFragmentByTag(final String tag) {
        FragmentManager fm = getChildFragmentManager();

        MitoChildFragment fragment = (MitoChildFragment) fm.findFragmentByTag(tag);

        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            removeFragment(ft, fragment);

            // Allowing state loss keeps the removal from throwing after the host's state has been
            // saved.
            ft.commitAllowingStateLoss();

            fm.executePendingTransactions();

            removeFragmentTag(tag);
        }
        return fragment;
    }

    /**
     * Returns the fragment found even if it was already hidden, or null; the tag stays tracked
     * either way.
     */
    protected MitoChildFragment hideFragmentByTag(final String fragment_tag) {
        FragmentManager fm = getChildFragmentManager();

        MitoChildFragment fragment = (MitoChildFragment) fm.findFragmentByTag(fragment_tag);

        if (fragment != null && fragment.isVisible()) {
            FragmentTransaction ft = fm.beginTransaction();

            hideFragment(ft, fragment);

            ft.commit();

            fm.executePendingTransactions();
        }
        return fragment;
    }

    public abstract Class<? extends PostFooterFragment> getCustomFooterClass();

    /**
     * The footer is tagged with its class name. It is skipped if one with that tag already exists,
     * such as after recreation; otherwise it replaces whatever is in R.id.customFooter, and the
     * commit is not executed at once.
     */
    protected void inflateCustomFooterFragment() {
        PostFooterFragment fragment = null;

        Class<? extends PostFooterFragment> clazz = getCustomFooterClass();

        // A null class means the subclass wants no footer.
        if (clazz == null) return;

        try {

            fragment = clazz.newInstance();

        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
            return;
        }

        String tag = fragment.getClass().getName();

        FragmentManager fm = getChildFragmentManager();

        Fragment fragmentRetrieved = fm.findFragmentByTag(tag);

        if (fragmentRetrieved != null) {
            return;
        }

        FragmentTransaction tr = fm.beginTransaction();

        tr.replace(R.id.customFooter, fragment, tag);

        tr.commit();
    }

    /**
     * Empty hook for subclasses.
     */
    public void onFooterViewCreated(View v, Bundle savedInstanceState) {

    }

    public void showHashtagFragment() {
        // Toggles the hashtag panel in R.id.container; onClickHashTagButton runs whether the
        // toggle showed or hid it.
        HashtagsMentionsFragment frag = (HashtagsMentionsFragment) showSliderFragment(HashtagsFragment.class, HASHTAGS_FRAGMENT, this, R.id.container);
        frag.onClickHashTagButton();
    }

    public void showHashtagFragment(Bundle extras) {
        HashtagsMentionsFragment frag = (HashtagsMentionsFragment) showSliderFragment(HashtagsFragment.class, HASHTAGS_FRAGMENT, this, R.id.container, extras);
        frag.onClickHashTagButton();
    }

    public void showMentionsFragment() {
        // Same toggle for the mentions panel, followed by onClickMentionsButton.
        HashtagsMentionsFragment frag = (HashtagsMentionsFragment) showSliderFragment(MentionsFragment.class, MENTIONS_FRAGMENT, this, R.id.container);
        frag.onClickMentionsButton();
    }

    public void showMentionsFragment(Bundle extras) {
        HashtagsMentionsFragment frag = (HashtagsMentionsFragment) showSliderFragment(MentionsFragment.class, MENTIONS_FRAGMENT, this, R.id.container, extras);
        frag.onClickMentionsButton();
    }

    @Override
    public void onItemSelected(ShowableItem item) {

    }

    @Override
    public void dismissHashtagFragment() {
        // Hides the panel at once and collapses the container only after a delay.
        hideFragmentByTag(HASHTAGS_FRAGMENT);
        dismissContainer();
    }

    @Override
    public void dismissMentionFragment() {
        hideFragmentByTag(MENTIONS_FRAGMENT);
        dismissContainer();
    }

    protected void showContainer() {
        if(getView() != null) {
            // The container is looked up in this fragment's view, and nothing happens before the
            // view exists.
            getView().findViewById(R.id.container).setVisibility(View.VISIBLE);
        }
    }

    protected void dismissContainer() {

        if(getView() != null) {
            // The delay matches config_mediumAnimTime so that the panel's hide animation can
            // finish before the container collapses.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    View view = getView();
                    // The view may have been destroyed during the delay.
                    if (view == null) return;

                    view.findViewById(R.id.container).setVisibility(View.GONE);

                    // Called only after the container has been set to GONE.
                    onContainerGone();
                }
            }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }

    /**
     * Only executed after container is gone, override to handle post container hidden.
     */
    protected void onContainerGone() {

    }
}
