package com.obvara.android.mito.widgets;

import com.obvara.android.mito.plugins.MitoPlugin;

public interface MitoPluginContainer {
	/**
	 * Single accessor returning the implementer's MitoPlugin.
	 */
	public MitoPlugin getMitoPlugin();
}
