/*
 * Base activity for picking a page of a social account. It inflates the subclass's layout and
 * places a SelectPageFragment in the pagesFragment container, built from the intent's
 * "account_identifier" and the subclass's title string. It finishes with result code 234 when the
 * account changes. Subclasses supply the layout, the title resource and the kind.
 */
package com.obvara.android.obvara.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionFragment;
import com.obvara.android.obvara.ui.MitoActivityIndicator;
import com.obvara.android.obvara.util.OnAccountChangeListener;
import com.obvara.android.obvara.util.binder.Container;

public abstract class ChangePageActivity extends MitoActionBarActivity implements Container, OnAccountChangeListener{

    protected HeaderFragment headerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());

        // Only created here; nothing in this class adds it to a container.
        headerFragment = HeaderIconActionFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pagesFragment, SelectPageFragment.newInstance(
                (SocialAccountIdentifier) getIntent().getParcelableExtra("account_identifier"),
                getString(getTitleText()),
                true,
                true
        ));
        transaction.commit();

        // Assigns the inherited activityIndicator field once the content view is set.
        activityIndicator = new MitoActivityIndicator(this);
    }
    @Override
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onAccountChanged() {
        // result code reported when the account has changed
        finishWithSlide(234);
    }

    /**
     * Returns a string resource id, which onCreate resolves with getString.
     */
    protected abstract int getTitleText();

    protected abstract String getKind();

    protected abstract int getContentViewId();
}
