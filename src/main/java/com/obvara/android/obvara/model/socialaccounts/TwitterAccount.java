/*
 * Twitter destination account that adds a share-your-location preference and a tweet-length check.
 * init loads the preference, and setShareYourLocation then keeps the field, account storage and
 * the post customization in step. overridePreferences routes incoming values through that setter,
 * and getAccountPreferences exports the stored value as a typed string.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.helpers.PreferencesTypes;
import com.obvara.android.obvara.plugins.impl.twitter.TwitterPlugin;
import com.obvara.android.obvara.plugins.impl.twitter.TwitterPostCustomizations;
import com.obvara.android.obvara.plugins.impl.twitter.ui.TwitterPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAccount extends SocialAccount
{

    /**
     * Used when nothing has been stored under the location key.
     */
    public static final boolean SHARE_YOUR_LOCATION_DEFAULT = false;

    private boolean mShareYourLocation;

    public TwitterAccount(Context pContext, String key)
    {
        super(pContext, key);
    }

    @Override
    synchronized public void init()
    {
        super.init();

        // Read after the base initialisation, so the field reflects what setShareYourLocation last
        // saved.
        mShareYourLocation = getValueForKey(AccountPreferences.SHARE_YOUR_LOCATION, SHARE_YOUR_LOCATION_DEFAULT);
    }

    public boolean  isShareYourLocation()
    {
        return mShareYourLocation;
    }

    public void setShareYourLocation(boolean pShareYourLocation)
    {
        mShareYourLocation = pShareYourLocation;
        // Storing the value lets it survive until the next init, and the customization is told of
        // the change, so the three places never disagree.
        setValueForKey(AccountPreferences.SHARE_YOUR_LOCATION, mShareYourLocation);
        getCustomPostCustomization().updateShareLocation(mShareYourLocation);
    }

    @Override
    public boolean canHandlePostObject(PostObject pPostObject)
    {
        boolean canHandle = super.canHandlePostObject(pPostObject);

        if(!canHandle)
        {
            return  canHandle;
        }

        // Length is checked only when the post marks its text as limited; otherwise any length
        // passes.
        if(pPostObject.isPostTextLimited())
        {
            MitoNetworkPostCustomizations customizations = this.getCustomPostCustomization();

            int postTextLength;

            // A custom text replaces the default for counting, and an empty custom string counts
            // as 0 without falling back.
            if (customizations.getCustomPostText() != null)
            {
                postTextLength = customizations.getCustomPostText().length();
            }
            else
            {
                postTextLength = pPostObject.getDefaultText().length();
            }

            // Attached media takes up room for a link
            if(pPostObject.hasMediaObjects())
            {
                // Example: a 100-character text with media is counted as 124 before the comparison
                // with MAX_TWEET_LENGTH.
                postTextLength += 24;
            }

            if(postTextLength > TwitterPlugin.MAX_TWEET_LENGTH)
            {
                return false;
            }
        }


        return true;
    }

    @Override
    public TwitterPostCustomizations getCustomPostCustomization()
    {
        if (mitoNetworkPostCustomizations == null)
        {
            mitoNetworkPostCustomizations = new TwitterPostCustomizations(mContext, this);
        }

        return (TwitterPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return TwitterPostFragment.class;
    }

    @Override
    public void overridePreferences(Map<String, Object> pPrefMap)
    {
        // Only the location key is applied; a map without it leaves the setting unchanged.
        if (pPrefMap.containsKey(AccountPreferences.SHARE_YOUR_LOCATION))
        {
            setShareYourLocation((Boolean) pPrefMap.get(AccountPreferences.SHARE_YOUR_LOCATION));
        }
    }

    @Override
    protected JSONObject getAccountPreferences() throws JSONException
    {
        JSONObject result = new JSONObject();

        try
        {
            // Reads storage, not the field, so the exported value is the one last saved.
            boolean pref = getValueForKey(AccountPreferences.SHARE_YOUR_LOCATION, SHARE_YOUR_LOCATION_DEFAULT);
            // The stored value is the BOOLEAN_TYPE key followed by "true" or "false".
            result.put(AccountPreferences.SHARE_YOUR_LOCATION, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE)+pref);
        }
        catch (Exception pE)
        {
            // On failure the exception is logged and the object comes back without the entry.
            Crashlytics.getInstance().core.logException(pE);
        }

        return result;
    }

    @Override
    public String getKind() {
        return "twitter";
    }

    /**
     * Preference keys shared by storage, the exported preferences and the override map.
     */
    public interface AccountPreferences
    {
        String SHARE_YOUR_LOCATION = "share_your_location";
    }
}
