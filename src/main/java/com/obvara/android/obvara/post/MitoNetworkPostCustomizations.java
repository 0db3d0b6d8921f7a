/*
 * Holds one social account's per-network overrides for a post and turns them into the JSON sent
 * for that network. getPostJson writes the message, using the custom text or, when that is empty,
 * the shared PostObject default text, and adds a GMT schedule date when one is set. Subclasses
 * supply getSocialAccount and may override the empty preprocess and restart hooks or
 * prepareCustomMessage.
 */
package com.obvara.android.obvara.post;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.json.PostJsonSerializer;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MitoNetworkPostCustomizations implements Cloneable, PostJsonSerializer {

    protected final String CUSTOM_MESSAGE = "message";
    protected SocialAccount mSocialAccount;
    private Context context;
    private String customPostText;
    private Date customScheduleDate;

    public MitoNetworkPostCustomizations(Context context, SocialAccount socialAccount) {
        // Only the application context is kept, so an instance that outlives an Activity does not
        // hold on to it.
        this.context = context.getApplicationContext();
        mSocialAccount = socialAccount;
    }

    public abstract SocialAccount getSocialAccount();

    public void setSocialAccount(SocialAccount account){
        mSocialAccount = account;
    }

    public void preprocess() {
    };

    public void restart(){
    }

    public void clear(){
        clearText();
    }

    @Override
    public JSONObject getPostJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            prepareCustomMessage(jsonObject);

            //Adding the scheduled date as a GMT date String.
            if(null != customScheduleDate){
                // Seconds are always written as the literal 00, and with the GMT zone set next the
                // offset always reads +0000, so the date is sent to the minute.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00 Z", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                jsonObject.put("schedule_date", dateFormat.format(customScheduleDate));
            }
        }catch (Exception exception){
            // Any failure is logged and reported, and whatever JSON was built before it is still
            // returned.
            Log.e("OBVARA ANDROID ", "Caught Exception", exception);
            Crashlytics.getInstance().core.logException(exception);
        }

        return jsonObject;
    }

    @Override
    public MitoNetworkPostCustomizations clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the social account, the schedule
        // Date and the context with this instance.
        final MitoNetworkPostCustomizations clon = (MitoNetworkPostCustomizations) super.clone();
        clon.context = this.getContext();
        return clon;
    }

    protected void prepareCustomMessage(JSONObject jsonObject) throws JSONException{
        String postText = PostObject.getInstance(context).getDefaultText();
        // A null or empty custom text falls back to the default; if the default is also null,
        // putOpt leaves the message key out.
        jsonObject.putOpt(CUSTOM_MESSAGE, TextUtils.isEmpty(customPostText)?postText : customPostText);
    }

    /**
     * Removes all the data related to the message.
     */
    public void clearText() {
        customPostText = "";
    }

    /**
     * Sets the text for the objects to be posted in this network.
     * @param text Text that is going to replace the default post text for this network.
     */
    public void setCustomPostText(String text){
        customPostText = text;
    }

    /**
     * Return the custom post text for this network
     * @return custom post text
     */
    public String getCustomPostText(){
        return customPostText;
    }

    protected Context getContext(){
        return context;
    }
}
