/*
 * Callbacks a mention picker uses to report a picked contact and to close itself.
 */
package com.obvara.android.mito.plugins.impl.googleplus.ui;

public interface FriendsListener {

  void addItem(String itemName, String id);

  void onDismiss();
}
