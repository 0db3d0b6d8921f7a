/*
 * Hosts a blogs-and-boards picker as a child fragment inside a plugin settings screen and passes
 * lifecycle, pull-to-refresh and update events on to it. onCreate adds the child only on first
 * creation, and onStart and onRefresh ask it to reload its items. update asks it to change the
 * board, and onDone stops the refresh spinner. Subclasses supply the selected page ID that seeds
 * the picker.
 */
package com.obvara.android.mito.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.settings.headers.HeaderIconActionFragment;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.mito.R;

public abstract class ChangeBlogsAndBoardsFragment extends CustomSettingsFragment implements OnDoneListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on first creation; on recreation the child fragment manager restores the existing
		// picker, and adding another here would replace the restored one.
		if (savedInstanceState == null) {
		FragmentTransaction childFragmentTransaction = getChildFragmentManager().beginTransaction();

		String pluginKind = getMitoPlugin().kind();
		SelectBlogsAndBoardsFragment selectBoardsFragment = SelectBlogsAndBoardsFragment.newInstance(pluginKind, "", getSelectedPageID(), true, true);

		childFragmentTransaction.replace(R.id.boards_blogs_fragment, selectBoardsFragment);

		childFragmentTransaction.commit();
		}
	}

	@Override
	public boolean didSelectPage() {
		SelectBlogsAndBoardsFragment selectBlogsAndBoardsFragment = (SelectBlogsAndBoardsFragment) getChildFragmentManager().findFragmentById(R.id.boards_blogs_fragment);

		// A page counts as selected once the picker holds a selected item; the settings activity
		// uses this to pick its result code on back.
		return selectBlogsAndBoardsFragment.getSelectedItem() != null;
	}

	@Override
	public void onStart() {
		super.onStart();

		SelectBlogsAndBoardsFragment selectBlogsAndBoardsFragment = (SelectBlogsAndBoardsFragment) getChildFragmentManager().findFragmentById(R.id.boards_blogs_fragment);
		selectBlogsAndBoardsFragment.loadItems();
	}

	@Override
	public void onRefresh() {
		SelectBlogsAndBoardsFragment selectBlogsAndBoardsFragment = (SelectBlogsAndBoardsFragment) getChildFragmentManager().findFragmentById(R.id.boards_blogs_fragment);
		selectBlogsAndBoardsFragment.loadItems();
	}

	@Override
	public boolean isPullEnabled() {
		return true;
	}

	@Override
	protected HeaderFragment getCustomHeaderFragment() {
		return HeaderIconActionFragment.newInstance();
	}

	@Override
	public void update() {
		super.update();

		SelectBlogsAndBoardsFragment selectBlogsAndBoardsFragment = (SelectBlogsAndBoardsFragment) getChildFragmentManager().findFragmentById(R.id.boards_blogs_fragment);
		selectBlogsAndBoardsFragment.changeBoard();
	}

	public abstract String getSelectedPageID();

	@Override
	public void onDone(boolean doneSelected) {
		// Called when the picker finishes its work; the pull-to-refresh spinner stops whatever
		// doneSelected says.
		stopRefresh();
	}
}
