/*
 * Declares one accessor through which an implementer exposes its EditText.
 */
package com.obvara.android.obvara.widgets;

import android.widget.EditText;

public interface PostEditInterface {
    EditText getEditText();
}
