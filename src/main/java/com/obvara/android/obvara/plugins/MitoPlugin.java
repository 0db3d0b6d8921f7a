/*
 * Serves as the base class for each social network plugin. Subclasses supply the network identity,
 * login strategy, settings screen and default order, and this class connects them to shared
 * services. The constructor builds a preferences editor, an accounts DAO and account factories,
 * all keyed by kind(). That kind is used everywhere to identify the plugin, including equality,
 * the stored order and the key for legacy user data. Login calls are passed to the strategy.
 * Legacy checks read an older preferences file only when the current profile holds no account of
 * this kind.
 */
package com.obvara.android.obvara.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.preferences.SharedPreferencesEditor;
import com.obvara.android.obvara.settings.CustomSettingsFragment;

/**
 * Base class for a social network plugin.
 */
public abstract class MitoPlugin {


    public static final String NETWORK_EXTRA = "network";
    public static final String KIND_EXTRA = "kind";
    public static final String USER_EXTRA = "user";

    public static final int DEFAULT_ORDER = 1;

    public static final String NAME = "";
    public static final String KIND = "";

    public static final String CUSTOMS_FROM = "settings_from";
    public static final String DEFAULT_FROM = "default_from";
	/**
	 * Preferences editor scoped to this plugin's kind; it stores the order the user has chosen.
	 */
	private final SharedPreferencesEditor mitoSharedPreferencesEditor;
	
	private Context mContext;
    /**
     * Starts as true and is changed only through setOnline.
     */
    private boolean online = true;
    /**
     * Null until setAccessToken is called; this class keeps the token only in memory.
     */
    private String accessToken = null;
    protected LoginStrategy loginStrategy;

    protected SocialAccountFactory socialAccountFactory;

    /**
     * Stays null unless getPagesPlugin returns a plugin at the time the constructor runs.
     */
    protected SocialAccountFactory pagesAccountFactory;

    protected final SocialAccountsDAO accountsDAO;
	/**
	 * This method defines the network name
	 * 
	 * @return the network name
	 */
	public abstract String getNetworkName();

    public abstract String getPublicNetworkName();
	    
	/**
	 * Defines the network kind (unique network id)
	 */
	public abstract String kind();


	public boolean isPagesPlugin() {
        return false;
    }

    public MitoPlugin getParentPlugin(){
        return null;
    }

    /**
	 * Settings fragment class for this plugin.
	 */
	public abstract Class<? extends CustomSettingsFragment> getSettingsFragmentClass();

   

	

   

   
    /**
     * Returns the login strategy used by the login methods of this plugin.
     */
    public abstract LoginStrategy getLoginStrategy();

    /**
     * Calls kind(), getLoginStrategy() and getPagesPlugin() on the subclass before the subclass's
     * own field initializers have run. Overrides of these methods must therefore not depend on
     * subclass instance fields.
     */
    public MitoPlugin(Context context) {
		super();
		this.mContext = context;
        this.loginStrategy = getLoginStrategy();
        this.accountsDAO = new SocialAccountsDAO(context);
        this.mitoSharedPreferencesEditor = new SharedPreferencesEditor(context, kind());
        socialAccountFactory = SocialAccountFactory.createFactory(mContext, this.kind());
        if (this.hasPagesPlugin()) {
            pagesAccountFactory = SocialAccountFactory.createFactory(mContext, this.getPagesPlugin().kind());
        }
    }
    
    
    /**
     * Log in the user from the provided fragment
     */
    public void login(final Fragment fragment, int requestCode, String caller) {
        // If there is no strategy, the call does nothing and no login screen appears.
        if (loginStrategy != null) {
            loginStrategy.showLogin(fragment, requestCode, this, caller);
        }

    }
    
    /**
     * Log in the user from the provided Activity
     */
    public void login(final Activity activity, int requestCode, String caller) {
        if (loginStrategy != null) {
            loginStrategy.showLogin(activity, requestCode, this, caller);
        }

    }

    public abstract Drawable getPluginDefaultImage();
    
    public abstract int getDefaultOrder();
    
    public void setOrder(int order) {
		mitoSharedPreferencesEditor.setValueForKey("order", order);
	}


	public int getOrder()
	{
        // Returns the subclass default until setOrder has stored a value for this kind.
        return mitoSharedPreferencesEditor.valueForKey("order",getDefaultOrder());
	}
	
	public Context getContext(){
		return mContext;
	}

    public String getAccessToken() {
        return accessToken;
    }
    
    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    /**
     * If it has user info in old shared preferences to import
     */
    public boolean hasOldVersionUserInformation() {


        // If the current profile already has an account of this kind, the legacy data counts as
        // imported and is ignored.
        if(UserProfileManager.getInstance(getContext()).getCurrentProfile().hasAccountsWithKind(this.kind())){
            return false;
        }

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                "plugin_obvara" + "-preferences",
                Context.MODE_PRIVATE);

		try{
			String userName = sharedPreferences.getString(
					getOldUserInfoKey(), null);

			// A null or empty string means there is no legacy user.
			return (userName != null && userName.length() > 0);
		}
		catch(Exception ex){
            // getString throws ClassCastException when the stored value is not a string. The
            // exception is logged, reported to Crashlytics and treated as no data.
            Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.getInstance().core.logException(ex);
			return false;
		}

	}
    
    /**
     * User display name stored in old shared preferences, if any
     */
    public String getOldVersionUserDisplayName() {

        if(UserProfileManager.getInstance(getContext()).getCurrentProfile().hasAccountsWithKind(this.kind())){
            return null;
        }

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                "plugin_obvara" + "-preferences",
                Context.MODE_PRIVATE);

		try{

			return sharedPreferences.getString(getOldUserInfoKey(), null);
		}catch (Exception ex){
            Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.getInstance().core.logException(ex);
			return null;

		}
    }
    
    public String getOldUserInfoKey(){
    	// For the kind "abc", the key is "abcUser".
    	return this.kind() + "User";
    }

    /**
     * Two plugins are equal when their kinds match, whatever their class. hashCode uses the same
     * kind, so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MitoPlugin && ((MitoPlugin)o).kind().equals(this.kind());
    }

    @Override
    public int hashCode() {
        return kind().hashCode();
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Returns false in the base class, because getPagesPlugin returns null unless a subclass
     * overrides it.
     */
    public boolean hasPagesPlugin() {
        return null != getPagesPlugin();
    }

    public MitoPlugin getPagesPlugin()
    {
        return null;
    }
}
