/*
 * Backs a list of checkable items in which each item keeps its own selected flag and the adapter
 * only reads and flips it. Rows show a name, an optional URL subtitle and an optional network
 * image loaded through the app's shared Volley image loader; the enable flags are read on each
 * getView, so changes show at the next redraw. setItems keeps the caller's list itself, so
 * getItems, clearItems and updateItem act on that same list and its items.
 */
package com.obvara.android.obvara.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.model.SimpleCheckeableItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleCheckeableItemAdapter extends BaseAdapter {

    private final Context mContext;
    private List<SimpleCheckeableItem> items = new ArrayList<>();
    /**
     * When true, the item's URL is loaded as an image and the URL text is hidden.
     */
    private boolean enableImages = false;
    private boolean enableSubtitle = true;
    /**
     * Zero means unset, in which case rows fall back to the small personal avatar drawable.
     */
    private int defaultImageResource;

    public SimpleCheckeableItemAdapter(Context parent) {
        mContext = parent;
    }

    public void setEnableSubtitle(boolean enableSubtitle) {
        this.enableSubtitle = enableSubtitle;
    }

    public void setDefaultImageResource(int defaultImageResource) {
        this.defaultImageResource = defaultImageResource;
    }

    public void enableImages(boolean enableImages) {
        this.enableImages = enableImages;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Rows are inflated once and reused; the holder kept as the tag saves repeated view
        // lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.checkeable_item_row, parent, false);
            holder = new ItemHolder();
            holder.name = (TextView) convertView.findViewById(R.id.bName);
            holder.url = (TextView) convertView.findViewById(R.id.bUrl);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
            holder.imageView = (NetworkImageView) convertView.findViewById(R.id.itemImage);
            convertView.setTag(holder);
        }
        holder = (ItemHolder) convertView.getTag();
        SimpleCheckeableItem item = items.get(position);

        holder.selectIcon.setSelected(item.isSelected());
        String name = item.getName();
        // An empty or null name hides the name view instead of showing a blank line.
        if (!TextUtils.isEmpty(name)) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(name);
        }else{
            holder.name.setVisibility(View.GONE);
        }
        // The subtitle needs both a URL and enabled subtitles; the name is then sized to wrap its
        // content.
        if (item.getUrl() != null && enableSubtitle) {
            holder.name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.url.setVisibility(View.VISIBLE);
            holder.url.setText(item.getUrl());
        } else {
            holder.url.setVisibility(View.GONE);
        }
        holder.name.setText(item.getName());
        // This branch runs after the subtitle branch and hides the URL text again, so with images
        // on, the URL appears only as a picture.
        if (enableImages) {
            ImageLoader mImageLoader = ObvaraRequestQueue.getInstance(mContext).getImageLoader();
            // The default image shows while the URL loads and the error image if loading fails;
            // both use the same resource.
            holder.imageView.setDefaultImageResId(defaultImageResource == 0 ? R.drawable.icon_personal_avatar_small : defaultImageResource);
            holder.imageView.setErrorImageResId(defaultImageResource == 0 ? R.drawable.icon_personal_avatar_small : defaultImageResource);

            holder.imageView.setImageUrl(item.getUrl(), mImageLoader);
            holder.url.setVisibility(View.GONE);

        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the first selected item in list order, or null when none is selected or the list is
     * empty.
     */
    public SimpleCheckeableItem getSelectedItem() {
        SimpleCheckeableItem selectedItem = null;
        for (SimpleCheckeableItem item : items) {
            if (item.isSelected()) {
                selectedItem = item;
                break;
            }
        }
        return selectedItem;
    }

    /**
     * Counts every selected item; zero for an empty list.
     */
    public int getSelectedItemCount() {
        int count = 0;
        for (SimpleCheckeableItem item : items) {
            if (item.isSelected())
                count++;
        }
        return count;
    }

    /**
     * True as soon as one item is selected; false for an empty list.
     */
    public boolean hasSelectedItems() {
        SimpleCheckeableItem selectedItem = null;
        for (SimpleCheckeableItem item : items) {
            if (item.isSelected()) {
                selectedItem = item;
                break;
            }
        }
        return selectedItem != null;
    }

    /**
     * Flips the given item's flag in place; the redraw shows the change only if the item belongs
     * to this list.
     */
    public void updateItem(SimpleCheckeableItem item) {
        item.setSelected(!item.isSelected());
        notifyDataSetChanged();
    }

    public List<SimpleCheckeableItem> getItems() {
        return items;
    }

    /**
     * Clears the list instance shared with whoever called setItems, then redraws.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list without copying and redraws; later changes to that list show on the
     * next redraw.
     */
    public void setItems(List<SimpleCheckeableItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class ItemHolder {
        public TextView name;
        public ImageView selectIcon;
        public TextView url;
        public NetworkImageView imageView;
    }
}
