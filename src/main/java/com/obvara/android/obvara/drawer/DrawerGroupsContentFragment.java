/*
 * Drawer panel that lists the user's groups so one can be made active. The list gets its adapter
 * and click handling only when more than one group exists, and its height is then sized to its
 * children once the view is created. Tapping a group other than the active one asks the parent
 * drawer fragment to change group and switch fragments, while tapping the active one closes the
 * drawer.
 */
package com.obvara.android.obvara.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.ViewUtils;

public class DrawerGroupsContentFragment extends Fragment {

    private GroupsAdapter groupsAdapter;
    private boolean showGroups;

    private View.OnClickListener toUpgradeActivity = view -> {
        AuthenticationManagerFactory.getAuthenticationManager(getActivity()).startBuySubscriptionActivity(getActivity());
        MitoAnimationHelper.slideInFromBottom(getActivity());
    };

    private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The cast assumes this fragment is nested inside DrawerMainFragment; with no parent
            // fragment the tap does nothing.
            DrawerMainFragment drawerMainFragment = (DrawerMainFragment) getParentFragment();
            if (drawerMainFragment != null) {
                Group group = (Group) groupsAdapter.getItem(position);
                GroupsDAO groupsDAO = new GroupsDAO(getActivity());
                // The active group id is read fresh from the DAO on each tap. A null item also
                // falls to the else branch and just closes the drawer.
                if (group != null && !group.getGroupID().equals(groupsDAO.getActiveGroupID())) {
                    drawerMainFragment.changeGroup(group);
                    drawerMainFragment.switchFragments();
                } else {
                    ((ObvaraMainActivity) getActivity()).closeDrawer();
                }
            }
        }
    };

    public DrawerGroupsContentFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drawer_groups_content_fragment, container, false);

        ListView groupsList = (ListView) rootView.findViewById(R.id.groups_list);
        GroupsDAO groupsDAO = new GroupsDAO(getActivity());
        // Decided on each view creation; with one group or none, the list gets no adapter and
        // stays empty.
        showGroups = (groupsDAO.getAllGroups().size() > 1);

        if (showGroups) {
            groupsAdapter = new GroupsAdapter(getActivity());
            groupsList.setAdapter(groupsAdapter);
            groupsList.setOnItemClickListener(groupItemClickListener);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only when onCreateView set an adapter, so the list is sized from its rows.
        if (showGroups) {
            ListView groupsList = (ListView) view.findViewById(R.id.groups_list);
            ViewUtils.setListViewHeightBasedOnChildren(groupsList);
        }
    }
}
