package com.obvara.android.obvara.widgets;

/**
 * Callback for clicks on the "Add social account" button.
 */
public interface OnAddAccountClickListener {

    void onAddAccountButtonClick();
}
