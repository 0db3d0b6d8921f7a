/*
 * Exposes a single EditText from whatever implements it.
 */
package com.obvara.android.mito.widgets;

import android.widget.EditText;

public interface PostEditInterface {
    EditText getEditText();

}
