/*
 * Shows a settings page for a plugin with three upload switches for notes, photos and videos.
 * Their stored values are read from the plugin when the view is built and written back on update.
 * hasPluginPreferencesToPush reports whether any switch differs from its value at view creation.
 * onCreateView must run before update or hasPluginPreferencesToPush, since both read the switch
 * fields it assigns. The remaining overrides supply the header, title, logo and screen name; the
 * action icon is 0 and action clicks do nothing.
 */
package com.obvara.android.mito.settings.dropbox;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.settings.CustomSettingsFragment;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.settings.headers.HeaderIconActionFragment;
import com.obvara.mito.R;

public class DropboxSettingsFragment extends CustomSettingsFragment {

    private CompoundButton uploadPhotoSwitch;
    private CompoundButton uploadVideoSwitch;
    private CompoundButton uploadNoteSwitch;

    /**
     * Snapshot taken in onCreateView. hasPluginPreferencesToPush compares the switches against it,
     * and update does not refresh it, so a saved change still counts as pending.
     */
    private boolean initialStateUploadVideo;
    private boolean initialStateUploadPhoto;
    private boolean initialStateUploadNote;

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View dropboxSettingsFragment =  inflater.inflate(R.layout.dropbox_settings_fragment, container, false);
        TextView displayNameText = (TextView) dropboxSettingsFragment.findViewById(R.id.displayName);
        MitoPluginSettings pluginSettings = new MitoPluginSettings(getMitoPlugin());

        displayNameText.setText(pluginSettings.getDisplayName());

        //Switches
        uploadNoteSwitch = (CompoundButton)dropboxSettingsFragment.findViewById(R.id.uploadNoteSwitch);
        uploadPhotoSwitch = (CompoundButton)dropboxSettingsFragment.findViewById(R.id.uploadPhotoSwitch);
        uploadVideoSwitch = (CompoundButton)dropboxSettingsFragment.findViewById(R.id.uploadVideoSwitch);

        //Save initial state
        initialStateUploadNote  = getMitoPlugin().valueForKey("uploadText",false);
        // The second argument is the fallback passed to valueForKey: false for notes, true for
        // photos and videos. The note switch uses the key "uploadText".
        initialStateUploadPhoto = getMitoPlugin().valueForKey("uploadPhoto",true);
        initialStateUploadVideo = getMitoPlugin().valueForKey("uploadVideo",true);

        uploadNoteSwitch.setChecked(initialStateUploadNote);
        uploadPhotoSwitch.setChecked(initialStateUploadPhoto);
        uploadVideoSwitch.setChecked(initialStateUploadVideo);

        return dropboxSettingsFragment;
    }

    /**
     * Returns true unconditionally, unlike the email page, which needs a known account first.
     */
    @Override public boolean didSelectPage() {
        return true;
    }

    @Override public void update() {

        super.update();

        // Every switch is written whether or not it changed, using the same keys that onCreateView
        // read.
        getMitoPlugin().setValueForKey("uploadText",uploadNoteSwitch.isChecked());
        getMitoPlugin().setValueForKey("uploadPhoto",uploadPhotoSwitch.isChecked());
        getMitoPlugin().setValueForKey("uploadVideo",uploadVideoSwitch.isChecked());

    }

    @Override public boolean hasPluginPreferencesToPush() {

        // True as soon as any switch differs from its snapshot. Toggling a switch and toggling it
        // back counts as unchanged: photo on, then off, then on again returns false if the other
        // two are untouched.
        if(initialStateUploadNote != uploadNoteSwitch.isChecked() ||
                initialStateUploadPhoto != uploadPhotoSwitch.isChecked() ||
                initialStateUploadVideo != uploadVideoSwitch.isChecked()) {

            return true;
        }

        return false;
    }

    @Override protected HeaderFragment getCustomHeaderFragment() {
        return HeaderIconActionFragment.newInstance();
    }

    @Override public String getScreenName() {
        return "dropbox_settings";
    }

    @Override public String getTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.dropbox_custom_logo);
    }

    @Override public int getActionIcon() {
        return 0;
    }

    @Override public void onActionClicked(View v) {

    }
}
