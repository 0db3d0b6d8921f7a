/*
 * Shows a Dropbox account's display name and three upload toggles, for notes, photos and videos,
 * each seeded from the account when the view is built. The starting values are kept so that
 * hasAccountPreferencesToPush can report whether any toggle has moved, and update copies the
 * current toggle states back onto the account. onCreateView must run before update or
 * hasAccountPreferencesToPush, because both read the switch fields it assigns.
 */
package com.obvara.android.obvara.settings.dropbox;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.DropboxAccount;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionFragment;

public class DropboxSettingsFragment extends CustomSettingsFragment {

    private CompoundButton uploadNoteSwitch;
    private CompoundButton uploadPhotoSwitch;
    private CompoundButton uploadVideoSwitch;
    /**
     * Captured once in onCreateView and never refreshed. They serve only as the baseline for
     * change detection, not as a mirror of the account.
     */
    private boolean initialStateUploadNote, initialStateUploadPhoto, initialStateUploadVideo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dropbox_settings_fragment, container, false);

        final TextView tv = (TextView) view.findViewById(R.id.displayName);
        final DropboxAccount dropboxAccount = getSocialAccount();

        tv.setText(getSocialAccount().getDisplay_name());

        uploadNoteSwitch = (CompoundButton) view.findViewById(R.id.uploadNoteSwitch);
        uploadPhotoSwitch = (CompoundButton) view.findViewById(R.id.uploadPhotoSwitch);
        uploadVideoSwitch = (CompoundButton) view.findViewById(R.id.uploadVideoSwitch);

        // The note switch is driven by the account's text-upload flag. Example: an account with
        // text true and photo and video false opens with only the note switch on.
        initialStateUploadNote = dropboxAccount.isUploadText();
        initialStateUploadPhoto = dropboxAccount.isUploadPhoto();
        initialStateUploadVideo = dropboxAccount.isUploadVideo();

        uploadNoteSwitch.setChecked(initialStateUploadNote);
        uploadPhotoSwitch.setChecked(initialStateUploadPhoto);
        uploadVideoSwitch.setChecked(initialStateUploadVideo);

        return view;
    }

    @Override
    public void update() {
        // The base update runs first, then the three switch states overwrite the account's upload
        // flags.
        super.update();

        final DropboxAccount dropboxAccount = getSocialAccount();

        dropboxAccount.setUploadText(uploadNoteSwitch.isChecked());
        dropboxAccount.setUploadPhoto(uploadPhotoSwitch.isChecked());
        dropboxAccount.setUploadVideo(uploadVideoSwitch.isChecked());
    }

    @Override
    public boolean hasAccountPreferencesToPush() {
        // This is true as soon as any one switch differs from its starting value. A switch flipped
        // off and back on counts as unchanged. Example: note starts true and is switched off, so
        // this returns true even after update has run, since the baseline is not reset.
        return initialStateUploadNote != uploadNoteSwitch.isChecked()
                || initialStateUploadPhoto != uploadPhotoSwitch.isChecked()
                || initialStateUploadVideo != uploadVideoSwitch.isChecked();
    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderIconActionFragment.newInstance();
    }

    @Override
    public String getHeaderTitle() {
        // The header title comes from the plugin's network name, not from the account.
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public void onActionClicked(View viewButton) {

    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_dropbox);
    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public String getScreenName() {
        return "dropbox_settings";
    }

    @Override
    public DropboxAccount getSocialAccount() {
        // This narrows the shared account field. If it holds anything other than a DropboxAccount,
        // the cast throws ClassCastException.
        return (DropboxAccount) mSocialAccount;
    }
}
