/*
 * Declares a callback that receives a MitoChildFragment through onShow.
 */
package com.obvara.android.mito.widgets;

import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;

public interface OnShowCallBack {

	public void onShow(MitoChildFragment shownFragment);
}
