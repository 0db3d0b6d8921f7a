/*
 * Declares a callback that receives the MitoChildFragment being shown.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;

public interface OnChildFragmentShowCallBack {
    void onChildFragmentShow(MitoChildFragment child);

}
