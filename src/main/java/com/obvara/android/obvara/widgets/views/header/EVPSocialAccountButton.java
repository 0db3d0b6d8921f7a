/*
 * Header button for one social account. Its icon is a drawable found by building a resource name
 * from the account's kind, whether it has a profile picture and whether it is in use.
 * setSocialAccount must come first: it stores the account and draws the icon, and later methods
 * read that account or the drawable chosen then. When a picture exists it is loaded over the
 * network into pageImage; a failed load, or a refresh that finds no picture, switches to the
 * _blank variant of the drawable. updateState changes only the _des suffix, and isEnabled reports
 * the in-use flag.
 */
package com.obvara.android.obvara.widgets.views.header;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.widgets.OnAccountClickListener;

public class EVPSocialAccountButton extends EVPButton {

    private OnAccountClickListener onAccountClickListener;
    private SocialAccount mSocialAccount;
    private boolean mInUse;
    private View whiteOverlay;
    protected String mKind;
    /**
     * Forces the in-use look even when the account itself is not in use.
     */
    private boolean inUseDisable;
    private String imageUrl;

    /**
     * None of the constructors draw an icon; that happens in setSocialAccount.
     */
    public EVPSocialAccountButton(Context context) {
        super(context, null);
    }

    public EVPSocialAccountButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public EVPSocialAccountButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the base constructor; because whiteOverlay has no initializer, the assignment
     * survives the rest of construction.
     */
    @Override
    protected void prepareView(View view) {
        super.prepareView(view);
        pageImage = (NetworkImageView) view.findViewById(R.id.pageImage);
        whiteOverlay = view.findViewById(R.id.white_overlay);
    }

    protected void drawIcon() {
        String kind = getKind();
        // Example: kind facebookpages with no picture and not in use gives
        // icon_facebookpages_blank_des. pinterest, email and dropbox always take the blank variant
        // because their pictures are ignored.
        String resourceKind = ICON + kind;
        // if exist profile image
        boolean existImage = !TextUtils.isEmpty(mSocialAccount.getProfileImageURL()) &&
                !("pinterest".equals(kind) || "email".equals(kind) || "dropbox".equals(kind));
        if (!existImage)
            resourceKind = resourceKind + BLANK;
        boolean inUse = mSocialAccount.isInUse() || inUseDisable;
        // if the account is not in use pick the disabled drawable

        if (!inUse) {
            resourceKind = resourceKind + DES;
        }
        imageDrawableID = getContext().getResources().getIdentifier(resourceKind, "drawable", getContext().getPackageName());
        // If no blank variant exists, the suffix is stripped and the plain name looked up, so
        // icon_facebookpages_blank_des falls back to icon_facebookpages_des.
        if (imageDrawableID == 0) {
            resourceKind = resourceKind.replace(BLANK, "");
            imageDrawableID = getContext().getResources().getIdentifier(resourceKind, "drawable", getContext().getPackageName());
        }
        if (existImage) {
            setImgUrl(mSocialAccount.getProfileImageURL());
            showUrlImage();
        }
        // Order and in-use flag are copied from the account so that getOrder and isEnabled reflect
        // it.
        setOrder(mSocialAccount.getOrderInSettings());
        setInUse(inUse);
        icon_drawable.setImageResource(imageDrawableID);
    }

    public String getKind() {
        return mSocialAccount.getKind();
    }

    @Override
    public void updateState() {
        boolean inUse = mSocialAccount.isInUse() || inUseDisable;
        int order = mSocialAccount.getOrderInSettings();
        // getResourceName returns the full package:drawable/name form, which getIdentifier below
        // also accepts, so only the _des suffix changes.
        String resource = getContext().getResources().getResourceName(imageDrawableID);
        // Adds _des when the account stops being used and removes it when the account is used
        // again; otherwise the name stays the same.
        if (!inUse && !resource.contains(DES)) {
            resource = resource + DES;
        } else if (inUse && resource.contains(DES)) {
            resource = resource.replace(DES, "");
        }
        imageDrawableID = getContext().getResources().getIdentifier(resource, "drawable", getContext().getPackageName());

        setOrder(order);
        setInUse(inUse);
        icon_drawable.setImageResource(imageDrawableID);
    }

    public void setInUseDisable(boolean inUseDisable) {
        this.inUseDisable = inUseDisable;
    }

    @Override
    public void updateImage() {
        String kind = getKind();
        // Looks the account up again in the current profile by account ID, page ID and kind, so a
        // picture URL changed since setSocialAccount is picked up. If the profile has no such
        // account, nothing changes.
        SocialAccount profileAccount = UserProfileManager.getInstance(getContext()).getCurrentProfile()
                .getProfileAccount(getAccountID(), getPageID(), kind);
        if (profileAccount != null) {
            boolean existImage = !TextUtils.isEmpty(profileAccount.getProfileImageURL()) &&
                    !("pinterest".equals(kind) || "email".equals(kind) || "dropbox".equals(kind));
            if (existImage) {
                setImgUrl(profileAccount.getProfileImageURL());
                showUrlImage();
            } else {
                disableImgUrlDrawable();
            }
        }
    }

    public void enableOverlay(boolean show) {
        whiteOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only these three kinds count as pages.
     */
    public boolean isPage() {
        String kind = getKind();
        return "googlepluspages".equals(kind) || "facebookpages".equals(kind)
                || "linkedinpages".equals(kind);
    }

    public void setImgUrl(String url) {
        imageUrl = url;
    }

    public void showUrlImage() {
        // Without a URL there is nothing to load.
        if (imageUrl == null) return;
        Resources resources = getContext().getResources();
        String resource = resources.getResourceName(imageDrawableID);
        imageDrawableID = getContext().getResources().getIdentifier(resource, "drawable", getContext().getPackageName());
        ImageLoader imageLoader = ObvaraRequestQueue.getInstance(getContext()
        ).getImageLoader();
        // A loaded bitmap is shown in pageImage, while a null bitmap reverts to the blank
        // drawable.
        pageImage.setImageListener(new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (bitmap != null) {
                    pageImage.setImageBitmap(bitmap);
                } else {
                    disableImgUrlDrawable();
                }
            }
        });


        pageImage.setImageUrl(imageUrl, imageLoader);

    }

    /**
     * Inserts _blank before any _des so the name matches drawIcon's pattern: name_des becomes
     * name_blank_des and name becomes name_blank. Names that already contain _blank are kept as
     * they are.
     */
    public void disableImgUrlDrawable() {
        // Clearing the URL makes showUrlImage do nothing until a new URL is set.
        imageUrl = null;
        Resources resources = getContext().getResources();
        String resource = resources.getResourceName(imageDrawableID);
        if (!resource.contains(BLANK)) {
            boolean isDes = resource.contains(DES);
            resource = resource.replace(DES, "") + BLANK;
            if (isDes)
                resource = resource + DES;
        }
        imageDrawableID = resources.getIdentifier(resource, "drawable", getContext().getPackageName());
        pageImage.setImageDrawable(null);
        icon_drawable.setImageResource(imageDrawableID);
    }

    public void setOnAccountClickListener(OnAccountClickListener selectButtonListener) {
        this.onAccountClickListener = selectButtonListener;
    }

    @Override
    public void onClick() {
        // The listener runs before updateState, so any in-use change it makes to the account shows
        // in the redrawn icon; fragments are then told to redraw.
        SocialAccount socialAccount = getSocialAccount();
        if (onAccountClickListener != null)
            onAccountClickListener.onAccountClick(socialAccount);

        updateState();

        BroadcastSender.redrawFragments(getContext());
    }

    public String getAccountID() {
        return mSocialAccount.getId();
    }

    public String getPageID() {
        return mSocialAccount.getPageID();
    }

    public void setInUse(boolean inUse) {
        mInUse = inUse;
    }

    public SocialAccount getSocialAccount() {
        return mSocialAccount;
    }

    public void setSocialAccount(SocialAccount account) {
        mSocialAccount = account;
        drawIcon();
    }
    /**
     * Replaces the view's own enabled state with the in-use flag from the last drawIcon or
     * updateState.
     */
    @Override
    public boolean isEnabled() {
        return mInUse;
    }

    @Override
    public boolean isLoggedButton() {
        return true;
    }
}
