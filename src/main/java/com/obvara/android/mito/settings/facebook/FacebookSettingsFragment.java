/*
 * Shows the Facebook account settings: display name and e-mail from the plugin settings, a child
 * privacy picker, and a change-page link that opens FacebookChangePageActivity. onCreateView
 * snapshots the stored "privacy" value. onDone writes the picker's current choice back under that
 * same key. hasPluginPreferencesToPush then compares the stored value with the snapshot, so the
 * view must have been created before that comparison means anything.
 */
package com.obvara.android.mito.settings.facebook;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.mito.settings.ChangePageActivity;
import com.obvara.android.mito.settings.ChangePageFragment;
import com.obvara.android.mito.settings.PrivacyFragment;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.mito.R;

public class FacebookSettingsFragment extends ChangePageFragment implements OnDoneListener {
	
	/**
	 * Baseline privacy value, captured each time the view is built, that
	 * hasPluginPreferencesToPush compares against.
	 */
	String initialPrivacy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager childFragmentManager = getChildFragmentManager();
		// The lookup comes first so that a privacy fragment the manager restored after recreation
		// is reused rather than added a second time.
		Fragment availablePrivacyFragment = childFragmentManager.findFragmentById(R.id.availablePrivacy);
		
		if (availablePrivacyFragment == null) {
			FragmentTransaction ft = childFragmentManager.beginTransaction();
			// Enter uses R.anim.start and pop-exit uses R.anim.end; the exit and pop-enter slots
			// get no animation.
			ft.setCustomAnimations(R.anim.start,0,0,R.anim.end);
			availablePrivacyFragment = PrivacyFragment.newInstance(true, true, getString(R.string.privacy));
			ft.add(R.id.availablePrivacy, availablePrivacyFragment);
			// Putting this on the back stack lets Back pop the transaction, removing the privacy
			// picker with the end animation.
			ft.addToBackStack(null);
			ft.commit();
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.facebook_settings_fragment, container, false);
		TextView userName = (TextView) fragmentView.findViewById(R.id.displayName);
		TextView email = (TextView) fragmentView.findViewById(R.id.userEMail);
		MitoPluginSettings mitoPluginSettings = new MitoPluginSettings(getMitoPlugin());
		
		// Read here rather than in onCreate, so every rebuilt view resets the baseline to whatever
		// is stored at that moment.
		initialPrivacy = getMitoPlugin().valueForKey("privacy");
	  
	    userName.setText(mitoPluginSettings.getDisplayName());
	    email.setText(mitoPluginSettings.getEmail());
	    
	    return fragmentView;
	}
	

	@Override
	public String getScreenName() {
		return "facebook_settings";
	}
	
	@Override
	public String getTitle() {
		return getMitoPlugin().getNetworkName();
	}
	
	@Override
	public void onActionClicked(View v) {
	}

	@Override
	public void onLoaderReset(Loader<ObvaraResponse> loader) {
	}

	@Override
	public int getActionIcon() {
		return 0;
	}

	@Override
	public Drawable getImageDrawable() {
		return getResources().getDrawable(R.drawable.facebook_custom_logo);
	}
	
	@Override
	public Class<? extends ChangePageActivity> getChangePageActivityClass() {
		return FacebookChangePageActivity.class;
	}

	@Override
	public int getSelectedPageTV() {
		return R.id.select_page_facebook;
	}
	
	@Override
	public boolean didSelectPage() {
		// Always reports a page as selected for this network.
		return true;
	}
	
	@Override
	public boolean hasPluginPreferencesToPush() {
		// True when the stored privacy differs from the snapshot (which may be null), for
		// example through onDone.
		String currentPrivacy = getMitoPlugin().valueForKey("privacy");
		return currentPrivacy != null ? !currentPrivacy.equals(initialPrivacy) : initialPrivacy != null;
	}

	@Override
	public void onDone(boolean isSettings) {
		PrivacyFragment privacyFragment = (PrivacyFragment) getChildFragmentManager().findFragmentById(R.id.availablePrivacy);
		// If the picker is not attached, nothing is written and the stored privacy keeps its
		// previous value.
		if (privacyFragment != null) {
			// Stores the enum constant name, for example "ALL_FRIENDS", which is the string a
			// later valueForKey("privacy") returns.
			String privacy = ((FacebookPlugin.FacebookPrivacy) privacyFragment.getSelectedPrivacy()).name();
			getMitoPlugin().setValueForKey("privacy", privacy);
		}
	}

}
