/*
 * Base header fragment that registers itself with its activity on attach and receives its host
 * screen through setParent.
 */
package com.obvara.android.obvara.settings.headers;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obvara.android.obvara.util.OnHeaderAttachedListener;

public abstract class HeaderFragment extends Fragment {

	/**
	 * Source of the icon, drawable and click handling; subclasses dereference it in onCreateView
	 * without a null check.
	 */
	protected HeaderIconActionInterface hostFragment;

	public HeaderFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((OnHeaderAttachedListener)activity).onHeaderFragmentAttached(this);
	}

	public void setParent(HeaderIconActionInterface fragment) {
		hostFragment = fragment;
	}


}
