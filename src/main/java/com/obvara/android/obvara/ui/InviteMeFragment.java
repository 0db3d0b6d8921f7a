/*
 * Shows the invite layout and wires its button to send an invite request built from the signed-in
 * user's ID and access token. The request runs through a loader with ID 1, and this fragment is
 * also the loader's callbacks. When the loader delivers a response with code 200, the fragment
 * shows a long confirmation toast and closes the host's drawer. Any other result, including a null
 * response, is only logged.
 */
package com.obvara.android.obvara.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;

public class InviteMeFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<HttpResponse> {

    /*
     *
     *
     * Loader Callbacks
     *
     */

    @Override
    public android.support.v4.content.Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Without the URI key in args no loader is built and null is returned.
        Loader<HttpResponse> loader = null;
        if(args != null && args.containsKey("com.obvara.android.arg.uri")) {
            loader = new HttpLoader(this.getActivity(), args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse response) {

        // Only an exact 200 counts as success; any other code, such as 201 or 204, goes to the log
        // branch like a null response.
        if(response != null && response.getCode() == 200) {

            // The cast requires the host activity to be ObvaraMainActivity.
            Toast.makeText(this.getActivity(), this.getString(R.string.invite_me_response_message), Toast.LENGTH_LONG).show();
            ((ObvaraMainActivity)this.getActivity()).closeDrawer();
        }
        else {

            Log.i("Caught Exception", "Invite me request was not sent");
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {}

    /**
     * A field, so one listener instance serves every view this fragment inflates.
     */
    private View.OnClickListener sendInviteEmail = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AuthenticationManager authenticationManager = AuthenticationManagerFactory
                    .getAuthenticationManager(getActivity());

            Bundle args = RequestsHelper.getInviteMeRequest(
                    authenticationManager.getUserID(),
                    authenticationManager.getAccessToken());

            // restartLoader drops any earlier loader with ID 1 and starts over with the new args,
            // so each tap sends a fresh request rather than reusing a cached result.
            getLoaderManager().restartLoader(1, args, InviteMeFragment.this);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.invite_me, container, false);

        // The button must exist in the invite layout, since a missing ID would make findViewById
        // return null here.
        rootView.findViewById(R.id.upgradeButtonLanding).setOnClickListener(
                sendInviteEmail);

        return rootView;
    }

}
