/*
 * Adds a pages selection panel to a custom post fragment, toggled by the footer's pages button.
 * The panel is created lazily through getSelectionFragment, stored in the child fragment manager
 * under PAGES_FRAGMENT, and reused on later clicks. Focusing the post text box hides a visible
 * panel, while showing a panel hides the keyboard and clears that focus. After a focus change and
 * in onShow, the pages button's selected state is set from the subclass's isPageChanged.
 */
package com.obvara.android.mito.plugins.ui.custompost;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.OnShowCallBack;
import com.obvara.mito.R;

/***
 * An Abstract fragment that he has the ability of a post fragment and a pages fragment
 */
public abstract class PagesPostFragment extends CustomPostFragment implements OnShowCallBack {
    public static final String PAGES_FRAGMENT = "pages_fragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    FragmentManager ft = getChildFragmentManager();
                    Fragment f = ft.findFragmentByTag(PAGES_FRAGMENT);
                    // The panel is hidden only when the footer's view exists, and
                    // executePendingTransactions applies the hide at once instead of leaving it
                    // queued.
                    if (f != null && f.isVisible()) {
                        CustomPostFooterFragment footerFragment = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
                        if (footerFragment != null && footerFragment.getView() != null) {
                            FragmentTransaction fs = ft.beginTransaction();
                            fs.setCustomAnimations(R.anim.start, R.anim.end, R.anim.start, R.anim.end);

                            fs.hide(f);
                            fs.commit();
                            ft.executePendingTransactions();
                        }
                    }
                    selectButtonOnChangedPage();
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        if (getView() != null) {
            selectButtonOnChangedPage();
        }
    }

    private void selectButtonOnChangedPage() {
        // Does nothing when the footer fragment, its view or the pages button cannot be found.
        CustomPostFooterFragment footer = (CustomPostFooterFragment) getChildFragmentManager().findFragmentById(R.id.customFooter);
        if (footer != null && footer.getView() != null) {
            View view = footer.getView().findViewById(R.id.buttonPages);
            if (view != null) {
                view.setSelected(isPageChanged());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPages:
                handlePagesFragment();
                break;
            default:
                super.onClick(view);
        }
    }

    private void handlePagesFragment() {
        // Looking the panel up by tag means repeated clicks do not add a second one; a new panel
        // is created only when none is registered under PAGES_FRAGMENT.
        MitoChildFragment pagesFragment = (MitoChildFragment) getChildFragmentManager().findFragmentByTag(PAGES_FRAGMENT);
        if (pagesFragment == null) {
            pagesFragment = getSelectionFragment();
            addSelectionFragment(pagesFragment, PAGES_FRAGMENT);
        }
        handleFragmentsSlides(this, pagesFragment, PAGES_FRAGMENT);
    }

    @Override
    public void onShow(MitoChildFragment fragmentToShow) {
        ViewUtils.hideKeyboard(getActivity(), postEditText);
        // Clearing focus lets a later tap on the text box fire onFocusChange with hasFocus true,
        // which hides the panel again.
        postEditText.clearFocus();
        init(fragmentToShow);
    }

    /**
     * Hook for subclasses to prepare the fragment being shown; it does nothing here.
     */
    protected void init(MitoChildFragment fragmentToShow) {

    }

    public abstract boolean isPageChanged();

    protected abstract MitoChildFragment getSelectionFragment();

    /*
    *   Called when pages list changes
    */
    public void onPageChanged() {

    }

    /*
    *   Called when choose page
    */
    public void onPageChanged(String pageName) {

    }
}
