/*
 * Receives broadcasts and, for the user-information action, hands the RESPONSE string extra to
 * UserResponseManager. Every other action is ignored.
 */
package com.obvara.android.obvara.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastManager extends BroadcastReceiver implements
        BroadcastSender.Broadcasts,
        BroadcastSender.Params {

    /**
     * Holds the same text as Params.KIND and hides that inherited constant.
     */
    public static final String KIND = "kind";

    @Override
    public void onReceive(Context context, Intent intent) {
        UserResponseManager userResponseManager = UserResponseManager.getInstance(context);
        if (intent.getAction().equals(UPDATE_USER_INFORMATION)) {
            String response = intent.getStringExtra(RESPONSE);
            userResponseManager.handleObvaraUserInformationResponse(response);
        }

    }
}
