/*
 * Board and blog picker used by PinterestTumblrSettingsFragment and elsewhere. It turns the
 * "pages" array of a response into checkable items with id, name, logo and selected flag, and
 * installs a new adapter for them. With the settings flag set it reports back to the parent:
 * asking it to refresh when the view is created, ending its refresh after each response, letting
 * it size the list container and toggling its remove button after an activation.
 */
package com.obvara.android.obvara.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.SimpleCheckeableItem;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.util.Refreshable;
import com.obvara.android.obvara.widgets.SocialAccountContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBBFragment extends SelectItemFragment {

    /**
     * Arguments are stored under "title" and "from_settings".
     */
    public static SelectBBFragment newInstance(String title, boolean fromSettings, boolean onScreen) {
        SelectBBFragment f = new SelectBBFragment();
        f.setVisible(onScreen);
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putBoolean("from_settings", fromSettings);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner stays up until onLoadFinished hides it.
        activityIndicator.setCancelable(true);
        activityIndicator.show();

        // The parent's onRefresh calls back into this fragment's onRefresh, which requests the
        // pages, so the first load starts here.
        if (mFromSettings) {
            ((PinterestTumblrSettingsFragment) getParentFragment()).onRefresh();
        }
    }

    @Override
    protected void onPagesRequestResponse(JSONObject response) {
        JSONArray pages = response.optJSONArray("pages");
        List<SimpleCheckeableItem> result = new ArrayList<>();

        try {
            JSONObject page;
            String id, name, image;
            boolean selected;

            SimpleCheckeableItem item;

            // Missing fields fall back to opt defaults: an empty string for id, name and logo, and
            // false for selected.
            for (int i = 0; i < pages.length(); i++) {
                page = (JSONObject) pages.get(i);

                item = new SimpleCheckeableItem();

                id = page.optString("id");
                name = page.optString("name");
                image = page.optString("logo");
                selected = page.optBoolean("selected");

                item.setId(id);
                item.setName(name);
                item.setUrl(image);
                item.setSelected(selected);

                result.add(item);
            }

            // Each response builds a new adapter, replacing any earlier items rather than merging
            // with them.
            pagesAdapter = new SimpleCheckeableItemAdapter(getActivity().getApplicationContext());
            pagesAdapter.setItems(result);
            pagesAdapter.setEnableSubtitle(false);
            // Google+ items are shown without images.
            pagesAdapter.enableImages(!"googleplus".equals(mSocialAccount.getKind()));
            if ("tumblr".equals(getItemKind())) {
                pagesAdapter.setDefaultImageResource(R.drawable.icon_default_blog);
            } else {
                pagesAdapter.setDefaultImageResource(R.drawable.icon_default_board);
            }
            pagesListView.setAdapter(pagesAdapter);
            pagesListView.setOnItemClickListener(onItemClickListener);

            onItemsLoaded();
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
        } finally {
            if (mFromSettings)
                ((Refreshable) getParentFragment()).stopRefresh();
        }
    }

    @Override
    protected void onActivateResponse(String selectedId) throws JSONException {
        if (!mFromSettings)
            return;
        ((PinterestTumblrSettingsFragment) getParentFragment()).onActivateResponse();

        // Called after the parent has set the activity result, so the remove button follows the
        // current selection.
        if (pagesAdapter.hasSelectedItems()) {
            ((PinterestTumblrSettingsFragment) getParentFragment()).showRemoveButton();
        } else {
            ((PinterestTumblrSettingsFragment) getParentFragment()).hideRemoveButton();
        }
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        super.onLoadFinished(loader, data);

        activityIndicator.hide();
    }

    @Override
    protected void onRefresh() {
        requestPages();
    }

    @Override
    protected String getItemKind() {
        return mSocialAccount.getKind();
    }

    @Override
    public SocialAccount getSocialAccount() {
        return ((SocialAccountContainer) getParentFragment()).getSocialAccount();
    }

    @Override
    protected void onItemsLoaded() {
        super.onItemsLoaded();
        if (mFromSettings)
            ((PinterestTumblrSettingsFragment) getParentFragment()).onItemsLoaded();
    }
}
