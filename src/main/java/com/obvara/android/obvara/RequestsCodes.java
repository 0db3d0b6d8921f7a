/*
 * Integer constants shared as request codes; each value is distinct, so returned results can be
 * told apart.
 */
package com.obvara.android.obvara;

public interface RequestsCodes {

    static final int LOGIN_REQUEST_CODE = 1;

    static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    static final int SHOW_SETTINGS_REQUEST_CODE = 700;

    static final int SELECT_MAIL_CONTACTS = 800;

}
