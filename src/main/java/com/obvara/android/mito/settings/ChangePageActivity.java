/*
 * Base screen for choosing a page: it inflates a layout supplied by the subclass, puts a
 * SelectPageFragment in the pages container and wires the layout's done button to that fragment's
 * onDoneAction. A HeaderDoneFragment is created with this activity as its container and is given
 * the done button; onChange and setInitialAccount pass through to it. The selection is read back
 * through the fragment's adapter. setResult(Intent) returns it with RESULT_OK and closes the
 * activity, while back returns RESULT_CANCELED.
 */
package com.obvara.android.mito.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.settings.headers.HeaderDoneFragment;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.binder.Container;
import com.obvara.mito.R;

public abstract class ChangePageActivity extends MitoActionBarActivity implements Container {

    /**
     * Looks the fragment up at click time instead of holding a reference, so it reaches whichever
     * instance is currently in the container.
     */
    private OnClickListener doneButtonClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v) {
            SelectPageFragment spf = (SelectPageFragment)getSupportFragmentManager().findFragmentById(R.id.pagesFragment);
            spf.onDoneAction();

        }
    };

    /**
     * KIND maps to "name", the same extra key MitoPluginSettingsActivity reads the plugin kind
     * from.
     */
    public static final String FROM_HEADER = "fromHeader", ACTIVE_USER = "activeUser", KIND = "name",
            SELECTED_ACCOUNT = "selectedAccount",
            NETWORKS = "networks";

    protected HeaderDoneFragment headerDoneFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewId());
        headerDoneFragment = new HeaderDoneFragment();
        headerDoneFragment.setContainer(this);

        // getDoneButtonViewId must name a view inside the layout from getContentViewId, because
        // setContentView runs first and findViewById searches that layout.
        View doneButton = findViewById(getDoneButtonViewId());
        doneButton.setOnClickListener(doneButtonClickListener);


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.pagesFragment, SelectPageFragment.newInstance(getKind(), getString(getTitleText()), true, true));
        ft.commit();
        headerDoneFragment.setDoneButton(doneButton);
        activityIndicator = new MitoActivityIndicator(this);
    }

    protected abstract int getDoneButtonViewId();
    protected abstract int getContentViewId();
    protected abstract String getKind();
    protected abstract int getTitleText();

    @Override
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    public String getSelectedAccount(){
        SelectPageFragment spf = (SelectPageFragment)getSupportFragmentManager().findFragmentById(R.id.pagesFragment);
        PagesAdapter adapter = spf.getPagesAdapter();
        // Yields null when there is no adapter or it has no selected account, otherwise the
        // selected account's ID.
        return adapter != null && adapter.getSelectedAccount()!=null
                ? adapter.getSelectedAccount().getAccountID() : null;
    }
    public void setInitialAccount(){
        // Binds the done header to this activity under the SELECTED_ACCOUNT key.
        headerDoneFragment.objectProperty(this, SELECTED_ACCOUNT);
    }

    public void onChange() {
        headerDoneFragment.onChange();
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    /**
     * Returns data with RESULT_OK, plays the slide-out animation and finishes; ChangePageFragment
     * reads an Account from this data under SELECTED_ACCOUNT.
     */
    public void setResult(Intent data) {
        setResult(Activity.RESULT_OK, data);
        MitoAnimationHelper.slideOut(this);
        finish();
    }

}
