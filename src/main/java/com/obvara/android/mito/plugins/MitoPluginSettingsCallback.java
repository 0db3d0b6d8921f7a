/*
 * Callbacks that deliver a plugin's MitoPluginSettings and signal when the delivery has finished.
 */
package com.obvara.android.mito.plugins;

public interface MitoPluginSettingsCallback {
	public abstract void onSettingsForPluginReceived(MitoPluginSettings settings);
	public abstract void onSettingsForPluginDidFinished();
}
