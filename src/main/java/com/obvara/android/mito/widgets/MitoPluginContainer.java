/*
 * Returns a MitoPlugin of the obvara.plugins type, not the mito.plugins type that
 * PluginOrderComparator uses.
 */
package com.obvara.android.mito.widgets;

import com.obvara.android.obvara.plugins.MitoPlugin;

public interface MitoPluginContainer {
	public MitoPlugin getMitoPlugin();
}
