/*
 * A list adapter that shows items as rows holding a name and an optional network image, and
 * reveals them in pages of fifty as the user scrolls. setItems keeps the full list and copies its
 * first page into filteredItems, which getCount, getItem and getView read. The scroll listener,
 * attached to the ListView in the constructor, appends the next page once the last row is visible.
 * pageNum counts the pages already copied, so it is reset to 1 whenever the full list changes.
 */
package com.obvara.android.obvara.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;

import java.util.ArrayList;
import java.util.List;

public class ItemWithImageAdapter extends BaseAdapter {

    /**
     * Page size, used both to fill the first page in setItems and to extend the list in onScroll.
     */
    public static final int RESULTS_BY_PAGE = 50;
    private boolean enableImages;
    private final Activity mContext;
    private List<ShowableItem> mItems = new ArrayList<>();
    private List<ShowableItem> filteredItems = new ArrayList<>();
    /**
     * Number of pages copied into filteredItems so far; onScroll derives the next start index from
     * it.
     */
    private int pageNum;

    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A full last page, plus unshown items still left, means more can load. Example: 120
            // items, pageNum 1, 50 rows: 50 == 50*1 and 120 > 50, so loading continues.
            boolean hasMoreResults = totalItemCount == RESULTS_BY_PAGE * pageNum && mItems.size() > getCount();
            if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (hasMoreResults)) {
                int numResultsFiltered = RESULTS_BY_PAGE * pageNum + RESULTS_BY_PAGE;
                // Copies from the first unshown index up to the next page boundary, stopping early
                // at the end of mItems. Example: with 120 items the second pass copies items 100
                // to 119, then 120 != 150 ends further loading.
                for (int i = RESULTS_BY_PAGE * pageNum; filteredItems.size() < numResultsFiltered && i < mItems.size(); i++) {
                    ShowableItem item = mItems.get(i);
                    filteredItems.add(item);
                }
                notifyDataSetChanged();
                // Incremented only after copying, because the loop above uses the old value as its
                // start.
                pageNum++;
            }
        }
    };

    public ItemWithImageAdapter(final Activity context, ListView view) {
        mContext = context;
        view.setOnScrollListener(this.onScrollListener);
    }

    public void enableImages(boolean enableImages) {
        this.enableImages = enableImages;
    }

    public void setItems(List<ShowableItem> items) {
        pageNum = 1;
        // Keeps a reference to the caller's list rather than a copy, so later changes to it affect
        // hasMoreResults and paging.
        mItems = items;
        filteredItems.clear();
        for (ShowableItem item : mItems) {
            // Copies at most one page. A list shorter than RESULTS_BY_PAGE is copied whole.
            if (filteredItems.size() == RESULTS_BY_PAGE) break;
            filteredItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position in the visible list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        ShowableItem item = (ShowableItem) getItem(i);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_row, viewGroup, false);
            holder = new ItemHolder();
            holder.name = (TextView) convertView.findViewById(R.id.itemName);
            holder.imageView = (NetworkImageView) convertView.findViewById(R.id.itemImage);
            // The type is stored only when a row is first inflated, so a recycled row keeps the
            // tag of the item it was created for.
            holder.type = item.getTag();
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.name.setText(item.getDisplayName());
        // With images on, the small avatar shows while loading and on error, and images load
        // through the shared request queue's loader. With images off, the view is removed from
        // layout.
        if (enableImages) {
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ObvaraRequestQueue.getInstance(mContext).getImageLoader();
            holder.imageView.setDefaultImageResId(R.drawable.icon_personal_avatar_small);
            holder.imageView.setErrorImageResId(R.drawable.icon_personal_avatar_small);
            holder.imageView.setImageUrl(item.getImageUrl(), imageLoader);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void clearResults() {
        pageNum = 1;
        // This clears the very list last passed to setItems, since mItems refers to it.
        mItems.clear();
        filteredItems.clear();
        notifyDataSetChanged();
    }

    public class ItemHolder {
        public String type;
        public TextView name;
        public NetworkImageView imageView;
    }
}
