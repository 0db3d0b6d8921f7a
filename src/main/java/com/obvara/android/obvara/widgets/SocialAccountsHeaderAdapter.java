/*
 * Builds the header's row of buttons from the current profile: one button for each selected social
 * account, plus an add-account button when the profile's group allows it. createAccountsViews
 * rebuilds the button list from the profile and then calls addAccountsViews. addAccountsViews
 * empties the container, sorts the buttons and adds them back in order. Click listeners are copied
 * into each button when it is created, so the setters must be called before createAccountsViews
 * for new buttons to get them. updateAccountsImages and updateAccountView act on the buttons
 * already built.
 */
package com.obvara.android.obvara.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.widgets.views.header.AddAccountsButton;
import com.obvara.android.obvara.widgets.views.header.EVPButton;
import com.obvara.android.obvara.widgets.views.header.EVPSocialAccountButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialAccountsHeaderAdapter {

    /**
     * Container that receives the buttons; it is emptied on every addAccountsViews call.
     */
    private final ViewGroup pluginsGroupView;
    /**
     * Buttons are kept between calls so images and states can be refreshed without rebuilding; the
     * list is cleared at the start of each createAccountsViews.
     */
    private List<EVPButton> mHeaderButtons = new ArrayList<>();
    private OnAccountClickListener onAccountClickListener;
    private OnAddAccountClickListener onPluginClickListener;
    private final Context mContext;


    public SocialAccountsHeaderAdapter(Context context, ViewGroup pluginsGroupView) {
        this.pluginsGroupView = pluginsGroupView;
        mContext = context;
    }

    public void createAccountsViews() {
        // Clearing first keeps repeated calls from stacking duplicate buttons in the list.
        mHeaderButtons.clear();
        final UserProfileManager userProfileManager = UserProfileManager.getInstance(mContext);
        Profile currentProfile = userProfileManager.getCurrentProfile();
        if(currentProfile != null) {
            List<SocialAccount> socialAccounts = currentProfile.getSocialAccounts();
            if (socialAccounts != null) {
                for (SocialAccount socialAccount : socialAccounts) {
                    if (socialAccount.isSelected())
                        addAccountButton(socialAccount);
                }
                Group group = currentProfile.getGroup();
                // The add button needs a default group and either ownership or permission to add a
                // channel, so a non-default group never shows it. The group is only consulted when
                // the account list is non-null.
                boolean canAddChannelToGroup = group.canAddChannelToGroup();
                if (group.isADefaultGroup())
                    if(group.itsMine() || canAddChannelToGroup)
                        addAddAccountButton();
            }
            addAccountsViews();
        }
    }

    public void setOnAccountClickListener(OnAccountClickListener onAccountClickListener) {
        this.onAccountClickListener = onAccountClickListener;
    }

    public void setOnPluginClickListener(final OnAddAccountClickListener onPluginClickListener) {
        this.onPluginClickListener = onPluginClickListener;
    }

    public void addAccountsViews() {
        clearViews();
        // Sorting happens here, so the buttons appear in HeaderButtonComparator order rather than
        // in the profile's account order.
        Collections.sort(mHeaderButtons, new HeaderButtonComparator());
        for (EVPButton mHeaderButton : mHeaderButtons)
            pluginsGroupView.addView(mHeaderButton);
    }

    public void updateAccountsImages() {
        for (final EVPButton mHeaderButton : mHeaderButtons) {
            mHeaderButton.updateImage();
        }
    }

    public void updateAccountView(String key) {
        for (final EVPButton mHeaderButton : mHeaderButtons) {
            // Only logged buttons are cast to EVPSocialAccountButton, so the add button is
            // skipped. Every button whose account key equals key is updated, so duplicate keys
            // update them all.
            if (mHeaderButton.isLoggedButton()) {
                SocialAccount socialAccount = ((EVPSocialAccountButton) mHeaderButton).getSocialAccount();
                if (key.equals(socialAccount.key()))
                    mHeaderButton.updateState();
            }
        }
    }

    private void clearViews() {
        pluginsGroupView.removeAllViews();
    }

    private void addAccountButton(final SocialAccount socialAccount) {
        final EVPSocialAccountButton evpAccountButton = new EVPSocialAccountButton(mContext);
        evpAccountButton.setSocialAccount(socialAccount);
        mHeaderButtons.add(evpAccountButton);
        evpAccountButton.setOnAccountClickListener(onAccountClickListener);
        // The view's own click is routed to the button's onClick.
        evpAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evpAccountButton.onClick();
            }
        });
    }

    private void addAddAccountButton() {
        final AddAccountsButton evpHeaderButton = new AddAccountsButton(mContext);
        mHeaderButtons.add(evpHeaderButton);
        evpHeaderButton.setOnAddAccountClickListener(onPluginClickListener);
        evpHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evpHeaderButton.onClick();
            }
        });
    }
}
