/*
 * Shows the privacy options of the parent's plugin as a single-choice list under a title header.
 * The parent fragment must be both a MitoPluginContainer, which supplies the plugin and its kind,
 * and an OnDoneListener, which is told when the choice changes. Arguments set by newInstance carry
 * the title and whether the screen opened from settings. That flag fixes the list height when not
 * from settings and triggers loading stored defaults when it is. loadItems and loadDefaults turn a
 * stored option name into the Facebook or LinkedIn privacy enum.
 */
package com.obvara.android.mito.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.MitoPluginContainer;
import com.obvara.mito.R;

public class PrivacyFragment extends MitoChildFragment {

    private static final String TITLE = "title";
    private static final String FROM_SETTINGS = "from_settings";
    private ListView privacyListView;
    private SelectableItemAdapter privacyAdapter;
    private String mTitle;
    private boolean mFromSettings;

    /**
     * Visibility is applied directly; title and source are stored as arguments so they survive
     * fragment recreation.
     */
    public static PrivacyFragment newInstance(boolean visible, boolean fromSettings, String title) {
        PrivacyFragment userLocationFragment = new PrivacyFragment();
        userLocationFragment.setVisible(visible);
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putBoolean(FROM_SETTINGS, fromSettings);
        userLocationFragment.setArguments(bundle);
        return userLocationFragment;
    }

    /**
     * Valid only after onCreateView, where privacyAdapter is created.
     */
    public Object getSelectedPrivacy() {
        return privacyAdapter.getSelectedPrivacy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privacy_fragment, container, false);
        mFromSettings = getArguments().getBoolean(FROM_SETTINGS);
        mTitle = getArguments().getString(TITLE);
        privacyListView = (ListView) rootView.findViewById(R.id.availablePrivacyList);
        final MitoPlugin mitoPlugin = ((MitoPluginContainer)getParentFragment()).getMitoPlugin();
        privacyAdapter = SelectableItemAdapter.newInstance(getActivity(), mitoPlugin.kind());
        View privacyHeader = getActivity().getLayoutInflater().inflate(R.layout.list_title, privacyListView, false);
        TextView title = (TextView) privacyHeader.findViewById(R.id.title);
        title.setText(mTitle);
        // The header is added before setAdapter, which older ListView versions require. Because of
        // it, adapter indices are shifted by one in click handling.
        privacyListView.addHeaderView(privacyHeader);
        privacyListView.setAdapter(privacyAdapter);
        privacyListView.setOnItemClickListener(privacyOnItemClickListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside settings the root gets a fixed height from custom_child_fragment_height,
        // matching the parent width.
        if (!mFromSettings) {
            View root = view.findViewById(R.id.privacyRoot);
            root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.custom_child_fragment_height)));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter and list already exist when defaults load.
        if (mFromSettings) {
            loadDefaults();
        }
    }

    private AdapterView.OnItemClickListener privacyOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so position 2 maps to adapter item 1.
            if(position == 0){
                // it's a header do nothing
                return;
            }
            Object selectedItem = privacyAdapter.getItem(position-1);
            final Object oldSelectedPrivacy = privacyAdapter.getSelectedPrivacy();
            // Compares references; tapping the current choice neither changes selection nor
            // notifies the parent.
            if (selectedItem != oldSelectedPrivacy) {
                privacyAdapter.setSelectedItem(selectedItem);
                OnDoneListener listener = (OnDoneListener) getParentFragment();
                listener.onDone(true);
            }
        }
    };

    /**
     * selected must be an exact enum constant name, or Enum.valueOf throws
     * IllegalArgumentException. For kinds other than facebook and linkedin, a non-null value is
     * ignored.
     */
    public void loadItems(String kind, String selected) {
        if (selected!=null) {
            if ("facebook".equals(kind)) {
                privacyAdapter.setSelectedItem(Enum.valueOf(FacebookPlugin.FacebookPrivacy.class, selected));
            } else if ("linkedin".equals(kind)) {
                privacyAdapter.setSelectedItem(Enum.valueOf(LinkedInPlugin.LinkedinPrivacy.class, selected));
            }
        } else {
            loadDefaults();
        }
    }

    @Override
    public int getButtonID() {
        return R.id.buttonPrivacy;
    }

    /**
     * Reads the plugin's stored "privacy" value, falling back to the plugin's default option name.
     * It then resizes the ListView to fit all its rows.
     */
    private void loadDefaults() {
        final MitoPlugin mitoPlugin = ((MitoPluginContainer)getParentFragment()).getMitoPlugin();
        if ("facebook".equals(mitoPlugin.kind())) {
            String selectedPrivacy = mitoPlugin.valueForKey("privacy", FacebookPlugin.DEFAULT_PRIVACY_PREF.name());
            privacyAdapter.setSelectedItem(Enum.valueOf(FacebookPlugin.FacebookPrivacy.class, selectedPrivacy));
        } else if ("linkedin".equals(mitoPlugin.kind())) {
            String selectedPrivacy = mitoPlugin.valueForKey("privacy", LinkedInPlugin.DEFAULT_PRIVACY_PREF.name());
            privacyAdapter.setSelectedItem(Enum.valueOf(LinkedInPlugin.LinkedinPrivacy.class, selectedPrivacy));
        }
        ViewUtils.setListViewHeightBasedOnChildren(privacyListView);
    }
}
