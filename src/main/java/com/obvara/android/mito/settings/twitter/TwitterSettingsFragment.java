/*
 * Twitter settings screen: it hosts a TwitterAccountsFragment child in settings mode, a
 * share-your-location switch with a collapsible map panel, and header actions. The child reports
 * the active account through onAccountLoad and user picks through onAccountChange. Done saves the
 * switch into the plugin and asks the child to send the account change; on success the child calls
 * afterAccountChanged, which leaves the screen. The switch is set up one second after onStart, and
 * while it is on the map follows MitoLocationManager updates until update removes the observer.
 */
package com.obvara.android.mito.settings.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obvara.android.mito.helpers.MitoLocationManager;
import com.obvara.android.mito.model.Account;
import com.obvara.android.mito.settings.CustomSettingsFragment;
import com.obvara.android.mito.settings.headers.HeaderDoneActionFragment;
import com.obvara.android.mito.settings.headers.HeaderDoneFragment;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.widgets.ExpandablePanel;
import com.obvara.mito.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.jraf.android.backport.switchwidget.Switch;

public class TwitterSettingsFragment extends CustomSettingsFragment implements
		MitoLocationManager.MitoLocationObserver {

	public static final String DISPLAY_NAME = "display_name";
	public static final String USER_NAME = "user_name";
	/**
	 * Passed to the plugin's login; a RESULT_OK carrying this code reloads the child's accounts.
	 */
	public static final int REQUEST_CODE = 3;
	private Account selectedAccount;
	private Switch shareSwitch;
	private ExpandablePanel slideMapPanel;
	private GoogleMap googleMap;
	/**
	 * The plugin's saved value at view creation, compared later in hasPluginPreferencesToPush.
	 */
	private boolean initialShareYourLocation;
	/**
	 * Reset to false on each view creation. After the delayed setup has run once, later runs keep
	 * the switch's current state instead of rereading the plugin.
	 */
	private boolean shareSwitchReady;
	private final Handler startHandler = new Handler();

	@Override
	protected HeaderFragment getCustomHeaderFragment() {
		return HeaderDoneActionFragment.newInstance();
	}

	@Override
	public boolean didSelectPage() {
		// True once the child has reported an account, either loaded or chosen.
		return selectedAccount != null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore the fragment manager recreates the child itself, so adding it again would
		// duplicate it.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.start, 0, 0, R.anim.end);
		// fromSettings is true, so the child uses the activity indicator and reports to this
		// fragment.
		TwitterAccountsFragment twitterAccountsFragment = TwitterAccountsFragment
				.newInstance(true, true,
						getString(R.string.available_accounts));
		transaction.add(R.id.twitterAccounts, twitterAccountsFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after 1000 ms and is cancelled in onStop. The listener is cleared before setChecked
		// so that setting the value in code does not mark the header as changed.
		startHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				shareSwitch.setOnCheckedChangeListener(null);
				// The first run after view creation reads the saved plugin value; later runs, such
				// as after returning to the screen, keep the user's toggle.
				boolean shareYourLocation = shareSwitchReady ? shareSwitch.isChecked()
						: getMitoPlugin().valueForKey("shareYourLocation", false);
				shareSwitchReady = true;
				shareSwitch.setChecked(shareYourLocation);
				((HeaderDoneFragment) getHeader())
						.booleanProperty(R.id.shareSwitch);
				prepareSlidePanel(shareYourLocation);
				if (shareYourLocation && googleMap != null) {
					animateToMyLocation();
				}
				shareSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								((HeaderDoneFragment) getHeader()).onChange();
								prepareSlidePanel(isChecked);
								if (isChecked && googleMap != null) {
									animateToMyLocation();
								}
							}
						});
			}
		}, 1000);
	}

	@Override
	public void onStop() {
		startHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.twitter_settings_fragment, container, false);
		// The map fragment is looked up in the activity's fragment manager. getMap can return
		// null, so every map use is guarded.
		googleMap = ((SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(true);
		}
		initialShareYourLocation = getMitoPlugin().valueForKey(
				"shareYourLocation", false);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login may add accounts, so the child reloads its list.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				TwitterAccountsFragment twitterAccountsFragment = ((TwitterAccountsFragment) getChildFragmentManager()
						.findFragmentById(R.id.twitterAccounts));
				twitterAccountsFragment.loadUserInformation();
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		TwitterAccountsFragment twitterAccountsFragment = ((TwitterAccountsFragment) getChildFragmentManager()
				.findFragmentById(R.id.twitterAccounts));
		twitterAccountsFragment.loadUserInformation();
	}

	@Override
	protected void stopRefresh() {
		super.stopRefresh();
	}

	@Override
	public boolean isPullEnabled() {
		return true;
	}

	public void onAccountChange(Account account) {
		selectedAccount = account;
		((HeaderDoneFragment) getHeader()).onChange();
	}

	/**
	 * Unlike onAccountChange, which reports a user edit, this registers the loaded account with
	 * the header under the property name "selectedAccount".
	 */
	public void onAccountLoad(Account account) {
		selectedAccount = account;
		((HeaderDoneFragment) getHeader()).objectProperty(this,
				"selectedAccount");
	}

	@Override
	public String getTitle() {
		return getMitoPlugin().getNetworkName();
	}

	@Override
	public void onActionClicked(View view) {
		int id = view.getId();
		if (id == R.id.action_header_icon_action_fragment) {
			// The add icon starts the plugin login; its result arrives in onActivityResult.
			getMitoPlugin().login(this, REQUEST_CODE, "settings_from");
		} else if (id == R.id.doneAction) {
			onDoneAction();
		}
	}

	@Override
	public int getActionIcon() {
		return R.drawable.ic_action_new;
	}

	@Override
	public Drawable getImageDrawable() {
		return getResources().getDrawable(R.drawable.twitter_custom_logo);
	}

	@Override
	public void onHeaderFragmentAttached() {
		super.onHeaderFragmentAttached();
		((HeaderDoneFragment) getHeader()).setContainer(this);
	}

	/**
	 * Centres the map at zoom 15 on the last known location, if one exists, then observes later
	 * fixes so the camera keeps following until update removes the observer.
	 */
	private void animateToMyLocation() {
		if (getActivity() != null) {
			MitoLocationManager mitoLocationManager = MitoLocationManager
					.getInstance(getActivity().getApplicationContext());
			Location location = mitoLocationManager.getLastLocation();
			if (location != null) {
				CameraUpdate animation = CameraUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(), location
								.getLongitude()), 15);
				googleMap.animateCamera(animation);
			}
			mitoLocationManager.addObserver(this);
		}
	}

	@Override
	public void onLocationUpdated(Location location) {
		if (location != null && googleMap != null) {
			CameraUpdate animation = CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()),
					15.0F);
			if (googleMap != null) {
				googleMap.animateCamera(animation);
			}
		}
	}

	@Override
	public void update() {
		super.update();
		MitoLocationManager mitoLocationManager = MitoLocationManager
				.getInstance(getActivity().getApplicationContext());
		// Stops location updates from reaching this fragment.
		mitoLocationManager.removeObserver(this);
	}

	private void prepareSlidePanel(boolean show) {
		if (show) {
			slideMapPanel.open();
		} else {
			slideMapPanel.collapse();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		shareSwitch = (Switch) view.findViewById(R.id.shareSwitch);
		shareSwitchReady = false;
		slideMapPanel = (ExpandablePanel) view
				.findViewById(R.id.slideLocationMap);
	}

	@Override
	public boolean hasPluginPreferencesToPush() {
		// The default passed is the initial value, so a missing key reports no change. For
		// example, if the initial value was false and onDoneAction saved true, this returns true.
		return initialShareYourLocation != getMitoPlugin().valueForKey(
				"shareYourLocation",
				initialShareYourLocation);
	}

	public void afterAccountChanged() {
		// Sending a message defers onBackPressed to a later turn of the handler's looper, outside
		// the loader callback that calls this.
		finishHandler.sendEmptyMessage(0);
	}

	private Handler finishHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			getActivity().onBackPressed();
		}
	};

	private void onDoneAction() {
		// The switch is saved first; the child's change request then ends in afterAccountChanged
		// when it succeeds.
		getMitoPlugin().setValueForKey("shareYourLocation",
				shareSwitch.isChecked());
		TwitterAccountsFragment twitterAccountsFragment = ((TwitterAccountsFragment) getChildFragmentManager()
				.findFragmentById(R.id.twitterAccounts));
		twitterAccountsFragment.changeAccount();
	}

	public String getSelectedAccount() {
		// Requires an account to have been reported; check didSelectPage first.
		return selectedAccount.getAccountID();
	}

	@Override
	public String getScreenName() {
		return "twitter_settings";
	}
}
