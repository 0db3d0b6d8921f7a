/*
 * Adds a pages panel to a post screen. Tapping the pages button hides the keyboard, drops editor
 * focus and slides in a selection fragment that a subclass supplies; it is created and added under
 * PAGES_FRAGMENT on first use. When that child is shown its pages are loaded, and focusing the
 * editor again hides it. The header shows the account's display name, or its email when the name
 * is empty.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.settings.SelectPageFragment;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.OnChildFragmentShowCallBack;
import com.obvara.android.obvara.widgets.SocialAccountContainer;

public abstract class PagesPostFragment extends CustomPostFragment implements OnChildFragmentShowCallBack, SocialAccountContainer {
    public static final String PAGES_FRAGMENT = "pages_fragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonPages) {
            ViewUtils.hideKeyboard(getActivity(), postEditText);
            // Clearing focus means a later tap on the editor fires a focus gain, which the
            // listener below uses to hide the pages panel.
            postEditText.clearFocus();
            handlePagesFragment();
        } else {
            super.onClick(v);
        }
    }

    private void handlePagesFragment() {
        MitoChildFragment fragment = (MitoChildFragment) getChildFragmentManager()
                .findFragmentByTag(PAGES_FRAGMENT);

        // Reuses a child already found by tag, so repeated taps do not add a second copy.
        if (fragment == null) {
            fragment = getSelectionFragment();
            addSelectionFragment(fragment, PAGES_FRAGMENT);
        }

        handleFragmentsSlides(this, fragment, PAGES_FRAGMENT);
    }

    protected abstract MitoChildFragment getSelectionFragment();

    @Override
    public void onChildFragmentShow(MitoChildFragment childFragment) {
        // Only the pages child is handled. It is cast to SelectPageFragment, so
        // getSelectionFragment has to return one.
        if (childFragment.getTag().equals(PAGES_FRAGMENT)) {
            ((SelectPageFragment) childFragment).loadPages();
        }
    }

    @Override
    protected void showHeaderUserName(View view) {
        TextView userNameView = (TextView) view.findViewById(R.id.headerUserName);
        String displayName = mSocialAccount.getDisplay_name();

        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the email.
        if (TextUtils.isEmpty(displayName)) {
            displayName = mSocialAccount.getEmail();
        }

        userNameView.setText(displayName);
    }

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                hideFragmentByTag(PAGES_FRAGMENT);
            }
        }
    };
}
