/*
 * Base settings screen for accounts whose items are boards or blogs: it embeds a SelectBBFragment
 * in the boards_blogs_fragment container and relays refreshes to it. After each refresh the
 * remove-account button is shown only if the child's adapter has a selected item. When the child
 * reports loaded items, the container is given a height that fits every row so the list does not
 * scroll on its own.
 */
package com.obvara.android.obvara.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionFragment;

public abstract class PinterestTumblrSettingsFragment extends CustomSettingsFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The child is created with an empty title, flagged as coming from settings and shown on
        // screen, which makes it call back into this fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.boards_blogs_fragment, SelectBBFragment.newInstance("", true, true));
        transaction.commit();

        listener.hideRemoveAccountButton();

    }

    public void showRemoveButton() {
        ((AccountSettingsActivity) getActivity()).showRemoveAccountButton();
    }

    public void hideRemoveButton() {
        ((AccountSettingsActivity) getActivity()).hideRemoveAccountButton();
    }


    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public void onActionClicked(View v) {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        ((SelectItemFragment) getChildFragmentManager().findFragmentById(R.id.boards_blogs_fragment)).onRefresh();
    }

    @Override
    public void stopRefresh() {
        super.stopRefresh();


        // The remove button is visible only while at least one board or blog is selected.
        if (!((SelectItemFragment) getChildFragmentManager().findFragmentById(R.id.boards_blogs_fragment)).getPagesAdapter().hasSelectedItems()) {
            hideRemoveButton();
        } else {
            showRemoveButton();
        }
    }

    public void onItemsLoaded() {
        activityIndicator.hide();

        // Kept as a float so the height product below needs no cast.
        float items = ((SelectItemFragment) getChildFragmentManager().findFragmentById(R.id.boards_blogs_fragment)).getPagesAdapter().getCount();
        float density = getResources().getDisplayMetrics().density;

        float height = getResources().getDimension(R.dimen.settings_row_height);

        // Height is the row height times the count plus one dp per row; for example 5 rows of 144
        // px at density 3 give 720 + 15 = 735 px.
        findViewById(R.id.boards_blogs_fragment).setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) ((int) (height * items) + (items * density)))
        );
        findViewById(R.id.boards_blogs_fragment).setVisibility(View.VISIBLE);
    }

    public void onActivateResponse() {
        Intent data = new Intent();
        // Place in this Intent the kind of the account that has been activated
        data.putExtra("kind", getSocialAccount().getKind());

        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public boolean isPullEnabled() {
        return true;
    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderIconActionFragment.newInstance();
    }


    public enum Loaders {
        CHANGE_B
    }
}
