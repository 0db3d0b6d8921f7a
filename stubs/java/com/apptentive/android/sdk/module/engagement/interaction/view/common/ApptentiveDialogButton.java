// Stand-in for Apptentive 2.x ApptentiveDialogButton (unserved): a plain Button.
package com.apptentive.android.sdk.module.engagement.interaction.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the SDK's dialogs.
 */
public class ApptentiveDialogButton extends Button {

    public ApptentiveDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
