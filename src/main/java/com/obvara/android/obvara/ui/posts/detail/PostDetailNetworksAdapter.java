/*
 * Backs a list of per-network results for one post. setItems takes the list, moves entries with
 * errors to the top and redraws. getView binds each entry to a row showing the account avatar,
 * network name, display name, a status icon and any error text. The network name and the fallback
 * avatar come from the plugin that MitoEngine returns for the entry's kind.
 */
package com.obvara.android.obvara.ui.posts.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PostDetailNetworksAdapter extends BaseAdapter {
    /**
     * Literal text treated as a missing value: a profile image URL or display name equal to "null"
     * is handled as if it were empty.
     */
    public final static String NULL_STRING = "null";
    private final Context mContext;
    /**
     * Starts empty, so getCount returns 0 before setItems runs; after that it is the list passed
     * to setItems itself, not a copy.
     */
    private List<AccountPostDetail> postNetworks = new ArrayList<>();

    public PostDetailNetworksAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getCount() {
        return postNetworks.size();
    }

    @Override
    public Object getItem(int position) {
        return postNetworks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are plain positions, so they change whenever setItems reorders or replaces the
        // list.
        return position;
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered too, then asks the view to
     * redraw.
     */
    public void setItems(List<AccountPostDetail> postNetworks) {
        this.postNetworks = postNetworks;
        Collections.sort(this.postNetworks, new Comparator<AccountPostDetail>() {
            @Override
            public int compare(AccountPostDetail accountPostDetail, AccountPostDetail accountPostDetail2) {
                boolean postDetailHasError = accountPostDetail.isWithError();
                boolean postDetailHasErrorRight = accountPostDetail2.isWithError();
                // Erroring entries compare as smaller and come first; entries with the same error
                // state compare equal and keep their relative order, since Collections.sort is
                // stable. Example: [ok A, error B, ok C, error D] becomes [error B, error D, ok A,
                // ok C].
                return postDetailHasError && !postDetailHasErrorRight ? -1 : (!postDetailHasError && postDetailHasErrorRight ? 1 : 0);
            }
        });

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PostDetailHolder holder;
        // A new row is inflated and its child views are cached in a PostDetailHolder stored as its
        // tag; a recycled row reuses that holder, which is why each branch below resets every
        // view's state rather than relying on layout defaults.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.post_detail_network_item, parent, false);
            holder = new PostDetailHolder();

            holder.networkIcon = (NetworkImageView) convertView.findViewById(R.id.networkPostImage);
            holder.networkTv = (TextView) convertView.findViewById(R.id.network);
            holder.networkErrorTv = (TextView) convertView.findViewById(R.id.errorPostMessage);
            holder.displayNameTv = (TextView) convertView.findViewById(R.id.displayName);
            holder.networkStatus = (ImageView) convertView.findViewById(R.id.networkPostStatus);

            convertView.setTag(holder);
        } else {
            holder = (PostDetailHolder) convertView.getTag();
        }

        AccountPostDetail post = (AccountPostDetail) getItem(position);
        final String errorMsg = post.getErrorMessage();
        final String kind = post.getKind();
        final PostStatus postNetworkStatus = post.getStatus();
        final String profileImageUrl = post.getProfileImageUrl();

        MitoPlugin plugin = MitoEngine.getInstance(mContext).getPluginByKind(kind);

        String displayName = post.getDisplayName();
        String networkName = plugin.getNetworkName();

        final NetworkImageView networkIcon = holder.networkIcon;
        // A remote avatar is loaded only for a non-empty URL that is not the text "null";
        // otherwise the plugin's default image is set directly.
        if (!TextUtils.isEmpty(profileImageUrl) && !NULL_STRING.equals(profileImageUrl)) {
            String finalProfileImageUrl = profileImageUrl;
            if ("tumblr".equals(kind)) {
               finalProfileImageUrl = profileImageUrl.replaceFirst("^http://", "https://");
            }

            ImageLoader imageLoader = ObvaraRequestQueue.getInstance(mContext).getImageLoader();
            networkIcon.setImageListener(new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // A loaded bitmap is cropped to a circle; a null bitmap falls back to the same
                    // plugin default image used when there is no URL.
                    if (bitmap != null) {
                        bitmap = ImageUtils.getCircleBitmap(bitmap);
                        networkIcon.setImageBitmap(bitmap);
                    } else {
                        Drawable defaultImage = getDefaultImageDrawable(kind);
                        networkIcon.setImageDrawable(defaultImage);
                    }
                }
            });
            holder.networkIcon.setImageUrl(finalProfileImageUrl, imageLoader);
        } else {
            Drawable defaultImage = getDefaultImageDrawable(kind);
            holder.networkIcon.setImageDrawable(defaultImage);
        }

        // Other statuses show no status icon.
        if (postNetworkStatus == PostStatus.PUBLISHED) {
            holder.networkStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.posting_check));
        } else if (postNetworkStatus == PostStatus.WITH_ERROR) {
            holder.networkStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.posting_error_icon));
        } else {
            // Clearing the drawable matters for a recycled row that last showed a check or an
            // error icon.
            holder.networkStatus.setImageDrawable(null);
        }
        holder.networkTv.setText(networkName);

        // Hidden when empty or "null", and made visible again otherwise, because a recycled row
        // may still be hidden.
        if (TextUtils.isEmpty(displayName) || NULL_STRING.equals(displayName)) {
            holder.displayNameTv.setVisibility(View.GONE);
        } else {
            holder.displayNameTv.setVisibility(View.VISIBLE);
            holder.displayNameTv.setText(displayName);
        }

        if (post.isWithError()) {
            holder.networkErrorTv.setVisibility(View.VISIBLE);
            // An entry flagged with an error shows the error line, using the generic unknown-error
            // text when it has no message of its own.
            if (TextUtils.isEmpty(errorMsg)) {
                holder.networkErrorTv.setText(mContext.getString(R.string.unknown_error));
            } else {
                holder.networkErrorTv.setText(errorMsg);
            }
        } else {
            holder.networkErrorTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    private Drawable getDefaultImageDrawable(String kind) {
        return MitoEngine.getInstance(mContext).getPluginByKind(kind).getPluginDefaultImage();
    }

    public class PostDetailHolder {
        private NetworkImageView networkIcon;
        private TextView networkTv;
        private TextView networkErrorTv;
        private TextView displayNameTv;
        private ImageView networkStatus;
    }

    /**
     * Scans in list order and returns at the first entry with an error; an empty list gives false.
     */
    public boolean hasPosWithErrors() {
        for (AccountPostDetail postDetail : postNetworks) {
            if (postDetail.isWithError()) {
                return true;
            }
        }
        return false;
    }
}
