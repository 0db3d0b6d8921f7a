/*
 * Drawer panel with four rows that open the post history screen on a chosen tab, plus a badge
 * showing the active group's scheduled post count. The badge is refreshed when the view is
 * created, when the drawer opens, and whenever the update_scheduled_count broadcast arrives. The
 * receiver for that broadcast is registered in onCreate and unregistered in onDestroy. Each row
 * first checks connectivity and shows a toast instead of navigating when offline.
 */
package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.posts.PostsHistoryActivity;
import com.obvara.android.obvara.util.NetworkUtils;

public class DrawerHistoryContentFragment extends Fragment {

    /**
     * Activity captured in onAttach; onCreate needs it to register the receiver, and the fragment
     * lifecycle runs onAttach first.
     */
    private Activity listener;

    public DrawerHistoryContentFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("update_scheduled_count");
        // Registered on the activity, so broadcasts can arrive while this fragment has no view;
        // updateScheduledCounter handles that case.
        listener.registerReceiver(updateUICallBackBr, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.drawer_main_content_fragment, container, false);

        View view = rootView.findViewById(R.id.published_row);
        view.setOnClickListener(toPublishedPosts);

        view = rootView.findViewById(R.id.scheduled_row);
        view.setOnClickListener(toScheduledPosts);

        view = rootView.findViewById(R.id.failed_row);
        view.setOnClickListener(toFailedPosts);

        view = rootView.findViewById(R.id.deleted_row);
        view.setOnClickListener(toDeletedPosts);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshScheduledCounter();
    }

    /**
     * Refreshing on open makes the badge reflect count changes made while the drawer was closed.
     */
    protected void onDrawerOpened() {
        refreshScheduledCounter();
    }

    /**
     * Looks up the current profile's group through the DAO; with no profile the count stays 0 and
     * the badge is hidden.
     */
    private void refreshScheduledCounter() {

        Context context = getActivity().getApplicationContext();
        UserProfileManager userProfileManager = UserProfileManager.getInstance(context);
        Profile profile = userProfileManager.getCurrentProfile();

        int scheduledCount = 0;
        if (profile != null) {
            String groupID = profile.getGroupID();
            GroupsDAO groupsDAO = new GroupsDAO(context);
            Group group = groupsDAO.getGroupByID(groupID);
            scheduledCount = group.getScheduledCount();
        }

        updateScheduledCounter(scheduledCount);
    }

    /**
     * Returns quietly when there is no view, since a broadcast can arrive before the view exists
     * or after it is gone. Counts 1 to 9 are shown as they are; 10 or more, for example 12, shows
     * +9. A count of 0 uses INVISIBLE, so the label keeps its space in the layout. A negative
     * count takes the under-10 branch and is shown as it is.
     */
    private void updateScheduledCounter(int scheduledCount) {
        TextView counterLabel = null;
        if (getView() != null) {
            counterLabel = (TextView) getView().findViewById(R.id.scheduled_counter_label);
        }
        if (counterLabel == null) {
            return;
        }
        if (scheduledCount == 0) {
            counterLabel.setVisibility(View.INVISIBLE);
        } else if (scheduledCount < 10) {
            counterLabel.setText(scheduledCount + "");
            counterLabel.setVisibility(View.VISIBLE);
        } else {
            counterLabel.setText("+9");
            counterLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The four row listeners differ only in the tab index they pass on: 0 published, 1 scheduled,
     * 2 failed, 3 deleted.
     */
    private View.OnClickListener toPublishedPosts = view -> {
        if (!NetworkUtils.isNetworkConnection(getActivity())) {
            NetworkUtils.showToastNoNetworkConnection(getActivity());
            return;
        }

        startPostInPosition(0);
    };

    private View.OnClickListener toScheduledPosts = view -> {
        if (!NetworkUtils.isNetworkConnection(getActivity())) {
            NetworkUtils.showToastNoNetworkConnection(getActivity());
            return;
        }

        startPostInPosition(1);
    };

    private View.OnClickListener toFailedPosts = view -> {
        if (!NetworkUtils.isNetworkConnection(getActivity())) {
            NetworkUtils.showToastNoNetworkConnection(getActivity());
            return;
        }

        startPostInPosition(2);
    };

    private View.OnClickListener toDeletedPosts = view -> {
        if (!NetworkUtils.isNetworkConnection(getActivity())) {
            NetworkUtils.showToastNoNetworkConnection(getActivity());
            return;
        }

        startPostInPosition(3);
    };

    /**
     * Only the update_scheduled_count action triggers a refresh; any other action falls through
     * and has no effect.
     */
    private BroadcastReceiver updateUICallBackBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "update_scheduled_count":
                    refreshScheduledCounter();
                    break;
            }
        }
    };

    /**
     * The tab index travels in the tab_position_extra extra, and the slide-up animation is applied
     * right after startActivity to cover the transition.
     */
    private void startPostInPosition(int position) {
        Intent intent = new Intent(getActivity(), PostsHistoryActivity.class);
        intent.putExtra("tab_position_extra", position);
        startActivity(intent);
        MitoAnimationHelper.slideInFromBottom(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreate, so each registration is paired with one removal.
        getActivity().unregisterReceiver(updateUICallBackBr);
    }
}
