/*
 * Child fragment that lists the privacy choices for a Facebook or LinkedIn account and marks the
 * selected one. It reads its title and origin from arguments and its account from a parent that
 * implements SocialAccountContainer. Opened from settings, it preselects the privacy stored on the
 * account and fits the list to its rows; elsewhere it has a fixed height and the parent can
 * preselect a value through loadItems. A tap on a different choice selects it and tells the
 * parent, which must implement OnPrivacyChangeListener.
 */
package com.obvara.android.obvara.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.FacebookAccount;
import com.obvara.android.obvara.model.socialaccounts.LinkedinAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.util.OnPrivacyChangeListener;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.SocialAccountContainer;

public class PrivacyFragment extends MitoChildFragment {
    private static final String FROM_SETTINGS = "from_settings";
    private static final String TITLE = "title";

    private SocialAccount mSocialAccount;
    private ListView privacyListView;
    private SelectableItemAdapter privacyAdapter;
    private boolean mFromSettings;
    private String mTitle;

    /**
     * Visibility is set on the instance, while the title and the settings flag go into arguments
     * that onCreateView reads back.
     */
    public static PrivacyFragment newInstance(boolean visible, boolean fromSettings, String title) {
        PrivacyFragment privacyFragment = new PrivacyFragment();
        privacyFragment.setVisible(visible);
        Bundle b = new Bundle();
        b.putString(TITLE, title);
        b.putBoolean(FROM_SETTINGS, fromSettings);
        privacyFragment.setArguments(b);

        return privacyFragment;
    }

    public Object getSelectedPrivacy() {
        return privacyAdapter.getSelectedPrivacy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.privacy_fragment, container, false);

        mFromSettings = getArguments().getBoolean(FROM_SETTINGS);
        mTitle = getArguments().getString(TITLE);
        // The parent fragment must implement SocialAccountContainer, or this cast throws.
        mSocialAccount = ((SocialAccountContainer) getParentFragment()).getSocialAccount();
        privacyListView = (ListView) root.findViewById(R.id.availablePrivacyList);

        privacyAdapter = SelectableItemAdapter.newInstance(getActivity(), mSocialAccount.getKind());
        // The header occupies list position 0, so every adapter index is one less than the clicked
        // list position.
        View privacyHeader = getActivity().getLayoutInflater().inflate(R.layout.list_title, privacyListView, false);
        ((TextView) privacyHeader.findViewById(R.id.title)).setText(mTitle);
        privacyListView.addHeaderView(privacyHeader);

        privacyListView.setAdapter(privacyAdapter);
        privacyListView.setOnItemClickListener(privacyOnItemClickListener);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!mFromSettings) {
            // Outside settings the root gets a fixed height from custom_child_fragment_height
            // instead of growing with its rows.
            view.findViewById(R.id.privacyRoot).setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.custom_child_fragment_height)));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Defaults are loaded here rather than in onCreateView because they resize the list, which
        // needs its views in place.
        if (mFromSettings) {
            loadDefaults();
        }
    }

    @Override
    public int getButtonID() {
        return R.id.buttonPrivacy;
    }

    /**
     * A non-null value must be an exact constant name of the kind's privacy enum, since valueOf
     * throws on any other string; kinds other than facebook and linkedin leave the selection as it
     * is.
     */
    public void loadItems(String kind, String value) {
        if (value != null) {
            if ("facebook".equals(kind)) {
                privacyAdapter.setSelectedItem(FacebookPlugin.FacebookPrivacy.valueOf(value));
            } else if ("linkedin".equals(kind)) {
                privacyAdapter.setSelectedItem(LinkedInPlugin.LinkedinPrivacy.valueOf(value));
            }
        } else {
            loadDefaults();
        }
    }

    /**
     * The cast follows the kind check, so the account's stored privacy string must also match an
     * enum constant name.
     */
    private void loadDefaults() {
        if ("facebook".equals(mSocialAccount.getKind())) {
            FacebookAccount fbAccount = (FacebookAccount) mSocialAccount;

            privacyAdapter.setSelectedItem(FacebookPlugin.FacebookPrivacy.valueOf(fbAccount.getPrivacy()));
        } else if ("linkedin".equals(mSocialAccount.getKind())) {
            LinkedinAccount liAccount = (LinkedinAccount) mSocialAccount;

            privacyAdapter.setSelectedItem(LinkedInPlugin.LinkedinPrivacy.valueOf(liAccount.getPrivacy()));
        }

        // Run after selecting, so the list is resized with the selection already drawn.
        ViewUtils.setListViewHeightBasedOnChildren(privacyListView);
    }

    private AdapterView.OnItemClickListener privacyOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the list header
            if (position == 0) {
                return;
            }

            // Shifted by one for the header; list position 2 reads adapter item 1.
            Object selected = privacyAdapter.getItem(position - 1);

            // Reference comparison; tapping the choice already selected neither reselects it nor
            // notifies the parent.
            if (selected == (privacyAdapter.getSelectedPrivacy())) {
                return;
            }

            privacyAdapter.setSelectedItem(selected);
            ((OnPrivacyChangeListener) getParentFragment()).onPrivacyChanged(true);
        }
    };
}
