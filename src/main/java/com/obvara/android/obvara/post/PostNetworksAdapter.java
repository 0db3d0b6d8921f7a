/*
 * Backs a list of per-network post rows, one NetworkPost each, and lets the posting flow change
 * their statuses as results arrive. getView builds or reuses a PostCell and fills its icon, name,
 * status, error text and call-to-action icon from the item. The update methods walk the same list,
 * set status and error on matching posts and mostly call notifyDataSetChanged so visible rows
 * redraw. removeSuccessfulNetworks prunes finished posts and reports their kinds.
 */
package com.obvara.android.obvara.post;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.obvara.model.NetworkPost;
import com.obvara.android.obvara.model.NetworkStatus;
import com.obvara.android.obvara.widgets.post.PostCell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PostNetworksAdapter extends BaseAdapter implements NetworkStatus {

    private final Context mContext;

    /**
     * setNetworkPosts replaces this reference with the caller's own list, so later removals here
     * change that list too.
     */
    public List<NetworkPost> networkPosts = new ArrayList<>();

    /**
     * Holds the views of a network cell.
     */

    private class NetWorkHolder {
        public ImageView networkImage;
        public TextView networkName;
        public PostCell statusImage;
        public TextView errorMessage;
        public ImageView callToAction;
    }

    public PostNetworksAdapter(final Context context) {
        this.mContext = context;
        networkPosts.clear();
    }

    public void setNetworkPosts(final List<NetworkPost> networkPosts) {
        this.networkPosts = networkPosts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return networkPosts.size();
    }

    @Override
    public Object getItem(int position) {
        return networkPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final NetworkPost itemObject = networkPosts.get(position);

        // Only a fresh cell gets a holder; a recycled convertView already carries one in its tag,
        // which the cast below relies on.
        if (convertView == null) {
            PostCell view = new PostCell(mContext);
            convertView = view;
            NetWorkHolder mHolder = new NetWorkHolder();
            mHolder.networkImage = view.getNetworkImage();
            mHolder.networkName = view.getNetworkName();
            mHolder.statusImage = view.getStatusImage();
            mHolder.errorMessage = view.getErrorTextView();
            mHolder.callToAction = view.getCallToaction();
            view.setTag(mHolder);
        }

        NetWorkHolder holder = (NetWorkHolder) convertView.getTag();
        // Hidden first so a recycled row does not keep the previous post's error when this post
        // has none.
        holder.errorMessage.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(itemObject.getError())){
            holder.errorMessage.setText(itemObject.getError());
            holder.errorMessage.setVisibility(View.VISIBLE);
        }

        //Setting the image
        holder.networkImage.setImageResource(itemObject.getIconImageId());

        //Setting the network name
        holder.networkName.setText(itemObject.getName());

        //Setting the value for next status of the view.
        holder.statusImage.setStatus(itemObject.getStatus());

        // Same reset for recycled rows: the icon shows only when this post has a call to action.
        holder.callToAction.setVisibility(View.GONE);

        if(itemObject.getCallToAction() != null){
            holder.callToAction.setVisibility(View.VISIBLE);
            holder.callToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Clicks on the call to action do nothing.
                }
            });
        }


        return convertView;
    }

    public void updateAllNetworksToSuccess() {

        for (NetworkPost post : networkPosts) {
            post.setSuccessStatus();
        }

        notifyDataSetChanged();
    }

    public boolean updateAllPendingToFail(String message) {

        boolean containsAnyFailPosts = false;

        for (NetworkPost post : networkPosts) {
            // Only posts still loading are failed with the given message; posts already failed or
            // successful keep their state and error.
            if (post.isLoading()) {
                post.setFailStatus();
                post.setError(message, null);
            }
            // The result also counts posts that failed before this call, e.g. one loading, one
            // success and one fail end as two fails and one success, returning true.
            if(post.getStatus().equals("fail")){
                containsAnyFailPosts = true;
            }
        }

        notifyDataSetChanged();

        return containsAnyFailPosts;
    }

    public void updateNetworkStatusToFail(String key, String error, JSONObject objectError) {
        for (NetworkPost post : networkPosts) {
            // Only the first post with this key changes; with no match nothing changes and no
            // refresh is triggered.
            if (post.getKey().equals(key)) {
                post.setFailStatus();
                post.setError(error, objectError);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void updateNetworkStatusToSuccess(String networkKey) {
        for(NetworkPost post: networkPosts){
            if(post.getKey().equals(networkKey)){
                post.setSuccessStatus();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public List<String> removeSuccessfulNetworks() {
        List<NetworkPost> failedPosts = new ArrayList<>();
        List<String> successfulPostNetworks = new ArrayList<>();
        for(NetworkPost post: networkPosts){
            // failedPosts gathers the successful posts here so they are removed after the loop
            // rather than while iterating the list.
            if(post.isSuccessStatus()){
                failedPosts.add(post);
                successfulPostNetworks.add(post.getKind());
            }
        }

        // No notifyDataSetChanged follows, so rows on screen refresh only when it is next called.
        networkPosts.removeAll(failedPosts);

        return successfulPostNetworks;
    }

    public List<NetworkPost> getNetworkPosts(){
        return networkPosts;
    }

    public void updateAllNetworksToPending() {
        for(NetworkPost post: networkPosts) {
            // Status and error are reset together so a retry starts with no stale error; no
            // notifyDataSetChanged is called here either.
            post.setLoadingStatus(); post.setError(null, null);
        }
    }

}
