/*
 * Lists the user's Twitter accounts fetched from the web service and lets the user switch the
 * active one. onStart starts a user-information loader. onLoadFinished parses
 * networks.twitter.accounts into Account objects, marks the one whose activeUser is "1" and hands
 * the list to the adapter. Tapping an unselected row switches at once for pro users, and otherwise
 * goes through the adapter's change policy; changeAccount then posts a change-page request on a
 * second loader. The from_settings argument decides whether progress shows as pull-to-refresh
 * inside a fixed-height root or as the inherited activity indicator, and whether results go to a
 * parent TwitterSettingsFragment or mark the twitter plugin in use.
 */
package com.obvara.android.mito.settings.twitter;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.MitoUserPreferencesDatabase;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.model.Account;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.twitter.TwitterPlugin;
import com.obvara.android.mito.plugins.impl.twitter.ui.TwitterPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.settings.PagesAdapter;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAccountsFragment extends MitoChildFragment implements
		LoaderManager.LoaderCallbacks<ObvaraResponse> {

	/**
	 * Bundle keys for the arguments written by newInstance and read back in onCreateView.
	 */
	private static final String TITLE = "title";
	private static final String FROM_SETTINGS = "from_settings";
	public static final String KIND = "name";
	public static final String DISPLAY_NAME = "display_name";
	public static final String USER_NAME = "user_name";
	public static final String PROFILE_IMAGE_URL = "profile_image_url";
	public static final String TRUE_VALUE = "1";
	public static final String NETWORKS = "networks";
	public static final String ACCOUNTS = "accounts";
	public static final String ACTIVE_USER = "activeUser";
	private SwipeRefreshLayout pullToRefreshView;
	private ListView accountsListView;
	private PagesAdapter twitterAccountsAdapter;
	private String mTitle;

	/**
	 * Rebuilt on every successful user-information load and cleared first, so refreshing does not
	 * duplicate rows.
	 */
	protected List<Account> accountList = new ArrayList<Account>();
	private boolean mFromSettings;

	/**
	 * Title and fromSettings go into the arguments Bundle so they survive fragment recreation,
	 * while visible is applied straight away through setVisible. TwitterSettingsFragment passes
	 * fromSettings as true.
	 */
	public static TwitterAccountsFragment newInstance(boolean visible,
			boolean fromSettings, String title) {
		TwitterAccountsFragment fragment = new TwitterAccountsFragment();
		fragment.setVisible(visible);
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putBoolean(FROM_SETTINGS, fromSettings);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.twitter_accounts_fragment, container, false);
		// mFromSettings is only set here, so onViewCreated and both loader callbacks depend on
		// onCreateView having run first.
		mFromSettings = getArguments().getBoolean(FROM_SETTINGS);
		mTitle = getArguments().getString(TITLE);
		accountsListView = (ListView) view
				.findViewById(R.id.availableAccounts);
		twitterAccountsAdapter = new PagesAdapter(getActivity(), "twitter");
		View firstItem = getActivity().getLayoutInflater().inflate(
				R.layout.list_title, accountsListView, false);
		((TextView) firstItem.findViewById(R.id.title)).setText(mTitle);
		// The title header takes list position 0, so click positions are one ahead of adapter
		// positions.
		accountsListView.addHeaderView(firstItem);
		accountsListView.setAdapter(twitterAccountsAdapter);
		accountsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header and is ignored; for example, tapping position 3
						// reads adapter item 2.
						if (position != 0) {
							int posWithoutFirstItem = position - 1;
							Account account = (Account) twitterAccountsAdapter
									.getItem(posWithoutFirstItem);
							// Tapping the account that is already selected does nothing.
							if (!account.isSelected()) {
								MitoUserPreferencesDatabase database = new MitoUserPreferencesDatabase(
										getActivity());
								// Pro accounts switch immediately; other users go through the
								// adapter's policy, which reports through onDone whether the
								// switch may go ahead.
								if (database.isProaccount()) {
									twitterAccountsAdapter
											.updateAccount(account);
									changeAccount();
								} else {
									twitterAccountsAdapter
											.manageChangeAccountPolicy(account,
													new OnDoneListener() {

														@Override
														public void onDone(
																boolean shouldExecuteAction) {
															if (shouldExecuteAction) {
																// Inside settings the choice is only reported to the
																// parent, which marks its header as changed, and the
																// server request waits for the Done action. Inside a
																// post screen the request is sent right away.
																if (getParentFragment() instanceof TwitterSettingsFragment) {
																	Account account = twitterAccountsAdapter
																			.getSelectedAccount();
																	((TwitterSettingsFragment) getParentFragment())
																			.onAccountChange(account);
																} else if (getParentFragment() instanceof TwitterPostFragment) {
																	changeAccount();
																}
															}
														}
													});
								}

							}
						}
					}
				});
		// Case if is created from twitterPostFragment
		if (!mFromSettings) {
			// Inside a post screen the root gets the fixed custom_child_fragment_height. In
			// settings the root is sized after loading to fit the list.
			int height = (int) getResources().getDimension(
					R.dimen.custom_child_fragment_height);
			FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, height);
			view.findViewById(R.id.root).setLayoutParams(rootParams);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pull-to-refresh belongs to this fragment only outside settings; in settings the parent's
		// onRefresh reloads it.
		if (!mFromSettings)
			enablePullToRefresh();
	}

	/**
	 * Does nothing without a view. pullToRefreshView is assigned only here, and the loader
	 * callbacks use it whenever mFromSettings is false, so this must run before the first load;
	 * onViewCreated comes before onStart.
	 */
	public void enablePullToRefresh() {
		if (getView() != null && !mFromSettings) {
			pullToRefreshView = (SwipeRefreshLayout) getView().findViewById(
					R.id.refreshAccounts);
			pullToRefreshView.setEnabled(!mFromSettings);
			pullToRefreshView.setColorSchemeColors(Color.BLUE, Color.WHITE,
					Color.BLUE, Color.WHITE);
			pullToRefreshView
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						public void onRefresh() {
							loadUserInformation();
						}
					});
		}
	}

	public int getButtonID() {
		return R.id.buttonChangeAccount;
	}

	// Loader identifiers
	public static enum Loaders {
		/**
		 * Loader ids are these ordinals, 0 and 1, and onLoadFinished dispatches on them, so
		 * reordering the constants changes the ids.
		 */
		LOAD_USER_INFORMATION_SETTINGS, LOAD_CHANGE_PAGE
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, so the list matches the server after the user
		// returns from another screen.
		loadUserInformation();
	}

	protected void loadUserInformation() {
		Configuration currentConfiguration = getResources().getConfiguration();
		Locale selectedLocale = currentConfiguration.locale;
		AuthenticationManager authenticationManager = AuthenticationManagerFactory
				.getAuthenticationManager(getActivity().getApplicationContext());
		String obvaraToken = authenticationManager.getAccessToken();
		// The request carries the access token and the current locale string, for example "en_US".
		// restartLoader drops any earlier loader with this id, so every call issues a fresh
		// request.
		Bundle bundle = WSHelper.getObvaraUserInformationRequest(
				obvaraToken, selectedLocale.toString());
		getLoaderManager().restartLoader(
				Loaders.LOAD_USER_INFORMATION_SETTINGS.ordinal(), bundle, this);
	}

	@Override
	public Loader<ObvaraResponse> onCreateLoader(int id, Bundle bundle) {
		HttpLoader loader = null;
		// The progress UI and the loader are created only while the view exists, and the loader
		// only if the bundle holds the URI key.
		if (getView() != null) {
			if (!mFromSettings) {
				getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				pullToRefreshView.setRefreshing(true);
			} else {
				// In settings the inherited activity indicator is used instead; it is made
				// cancelable, and cancelling it finishes the host activity.
				activityIndicator.setCancelable(true);
				activityIndicator
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the loading closes the screen
								getActivity().finish();
							}
						});
				activityIndicator.show();
			}
			// The WSHelper bundle holds the endpoint URI and a nested params Bundle, which are
			// sent as a POST.
			if (bundle != null
					&& bundle.containsKey("com.obvara.android.arg.uri")) {
				Uri actionUri = bundle
						.getParcelable("com.obvara.android.arg.uri");
				Bundle params = (Bundle) bundle
						.getParcelable("com.obvara.android.arg.params");
				loader = new HttpLoader(getActivity(),
						HttpLoader.HTTPVerb.POST, actionUri, params);
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ObvaraResponse> loader,
			ObvaraResponse response) {
		// Progress is hidden before the response code is checked, so a failed request does not
		// leave a spinner running.
		if (!mFromSettings) {
			pullToRefreshView.setRefreshing(false);
			if (getView() != null)
				getView().findViewById(R.id.progressBar).setVisibility(
						View.GONE);
		} else {
			activityIndicator.hide();
		}
		int responseCode = response.getCode();
		// Responses other than 200 are dropped without a message, and the list keeps its previous
		// contents.
		if (responseCode == 200) {
			if (loader.getId() == Loaders.LOAD_USER_INFORMATION_SETTINGS
					.ordinal()) {
				accountList.clear();
				try {
					JSONObject json = new JSONObject(response.getData());
					// Get networks object -> twitter object -> accounts object
					// retaining all pages information .
					JSONObject networks = json.getJSONObject(NETWORKS);
					JSONObject twitter = networks.getJSONObject("twitter");
					JSONObject accountsTwitter = twitter
							.getJSONObject(ACCOUNTS);
					// Accounts are keyed by account ID, and names() is null for an empty object,
					// hence the null check in the loop condition. For example,
					// {"123":{…},"456":{…}} yields accounts "123" and "456".
					JSONArray names = accountsTwitter.names();

					for (int i = 0; names != null && i < names.length(); i++) {
						String accountID = names.getString(i);
						JSONObject account = accountsTwitter
								.getJSONObject(accountID);
						// A missing key throws JSONException and ends parsing. Accounts parsed so
						// far stay in accountList, but setAccounts is skipped, so the adapter
						// keeps its old rows.
						String displayName = account.getString(DISPLAY_NAME);
						String userName = account.getString(USER_NAME);
						String profileImageUrl = account
								.getString(PROFILE_IMAGE_URL);
						String activeUser = account.getString(ACTIVE_USER);

						Account twitterAccount = new Account();
						twitterAccount.setAccountID(accountID);
						twitterAccount.setUsername(userName);
						twitterAccount.setAccountName(displayName);
						twitterAccount.setImageUrl(profileImageUrl);
						// "1" marks the account the server reports as active; the adapter records
						// it as its original selection.
						if ("1".equals(activeUser)) {
							twitterAccount.setSelected(true);
							if (mFromSettings) {
								// In settings the parent is cast to TwitterSettingsFragment, told
								// which account is active, and has its refresh stopped.
								TwitterSettingsFragment parent = (TwitterSettingsFragment) getParentFragment();
								parent.onAccountLoad(twitterAccount);
								parent.stopRefresh();
							} else {
								MitoPlugin mp = MitoEngine
										.getInstance(
												getActivity()
														.getApplicationContext())
										.getPluginByKind("twitter");
								mp.setPluginInUse(true);
							}
							twitterAccountsAdapter
									.setOriginalSelection(twitterAccount);
						}
						accountList.add(twitterAccount);
					}
					twitterAccountsAdapter.setAccounts(accountList);
					// In settings the root's height is set to the list's full measured height from
					// ViewUtils.
					if (mFromSettings) {
						// Resize layout to maximum list view height
						int height = ViewUtils
								.getListViewHeight(accountsListView);
						FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, height);
						getView().findViewById(R.id.root).setLayoutParams(
								rootParams);
					}
				} catch (JSONException e) {
					Log.e("OBVARA ANDROID ", "Caught Exception", e);
					Crashlytics.logException(e);
				}
			} else if (loader.getId() == Loaders.LOAD_CHANGE_PAGE.ordinal()) {
				try {
					JSONObject json = new JSONObject(response.getData());
					// A successful change broadcasts the returned JSON as updated twitter pages
					// info. The settings parent then closes its screen; otherwise the twitter
					// plugin is marked in use.
					MitoBroadcastSender
							.sendUpdatePagesInfoBroadcast(getActivity()
									.getApplicationContext(), json,
									"twitter");
					Fragment parent = getParentFragment();
					if (mFromSettings) {
						((TwitterSettingsFragment) parent)
								.afterAccountChanged();
					} else {
						MitoPlugin mp = MitoEngine
								.getInstance(
										getActivity().getApplicationContext())
								.getPluginByKind("twitter");
						mp.setPluginInUse(true);
					}
				} catch (JSONException e) {
					Log.e("OBVARA ANDROID ", "Caught Exception", e);
					Crashlytics.logException(e);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ObvaraResponse> loader) {
		Log.i("TAG", "RESET");
	}

	/**
	 * Sends the adapter's selected account ID as both page-ID arguments, plus a flag that is true
	 * while the twitter plugin has no selected account. The adapter must hold a selected account,
	 * and the response is handled in the LOAD_CHANGE_PAGE branch of onLoadFinished.
	 */
	protected void changeAccount() {
		TwitterPlugin mitoPlugin = (TwitterPlugin) MitoEngine.getInstance(
				getActivity()).getPluginByKind("twitter");
		Account account = twitterAccountsAdapter.getSelectedAccount();
		String pageId = account.getAccountID();
		Configuration currentConfiguration = getResources().getConfiguration();
		Locale selectedLocale = currentConfiguration.locale;
		AuthenticationManager authenticationManager = AuthenticationManagerFactory
				.getAuthenticationManager(getActivity().getApplicationContext());
		String obvaraToken = authenticationManager.getAccessToken();
		Bundle bundle = WSHelper.getChangeActivePageRequest(obvaraToken,
				selectedLocale.toString(), "twitter", pageId, pageId,
				mitoPlugin.getSelectedAccount() == null);
		getLoaderManager().restartLoader(Loaders.LOAD_CHANGE_PAGE.ordinal(),
				bundle, this);
	}
}
