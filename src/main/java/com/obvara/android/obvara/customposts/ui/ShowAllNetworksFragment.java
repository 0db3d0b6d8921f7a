/*
 * Shows the logged-in accounts list inside a panel of its parent DefaultPostFragment. Clicks on
 * the arrow or the root view toggle that panel. A broadcast receiver registered in onCreate and
 * removed in onDestroy either redraws the existing rows or rebuilds the list from the profile,
 * depending on the action.
 */
package com.obvara.android.obvara.customposts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.RequestsCodes;

public class ShowAllNetworksFragment extends Fragment {

    private LoggedSocialAccountsAdapter loggedSocialAccountsAdapter;

    /**
     * The parent fragment must be a DefaultPostFragment, or the cast fails on click.
     */
    private View.OnClickListener onArrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ((DefaultPostFragment) getParentFragment()).switchPanelState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity in onCreate and unregistered in onDestroy, so the pair must
        // stay in matching lifecycle methods.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("redrawPlugin");
        intentFilter.addAction("redraw_all_networks");
        getActivity().registerReceiver(updateUserInformationReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_show_all_networks, container, false);

        // The parent fragment, not this one, is handed to the adapter, so account clicks and
        // activity lookups go through the parent.
        loggedSocialAccountsAdapter = new LoggedSocialAccountsAdapter(getParentFragment());
        ((ListView) mainView.findViewById(R.id.all_networks)).setAdapter(loggedSocialAccountsAdapter);

        mainView.findViewById(R.id.arrow).setOnClickListener(onArrowClickListener);
        // Clicking anywhere on the root also toggles the panel, not only the arrow.
        mainView.findViewById(R.id.root).setOnClickListener(onArrowClickListener);

        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This request only redraws the existing rows; it does not rebuild the list.
            case RequestsCodes.SELECT_MAIL_CONTACTS:
                loggedSocialAccountsAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver updateUserInformationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            //  got new information, time to redraw everything
            if ("redraw_all_networks".equals(action)) {
                // The adapter is null until onCreateView runs, and a broadcast can arrive before
                // that.
                if (loggedSocialAccountsAdapter != null) {
                    loggedSocialAccountsAdapter.notifyDataSetChanged();
                }
            } else if ("redrawPlugin".equals(action)) {
                // Rebuilds the list from the current profile, which picks up accounts that were
                // added, removed or reselected.
                if (loggedSocialAccountsAdapter != null) {
                    loggedSocialAccountsAdapter.createChannelsFromPlugin();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; without it the activity keeps a receiver of a
        // destroyed fragment.
        getActivity().unregisterReceiver(updateUserInformationReceiver);
    }

}
