/*
 * Backs a single-choice list of SimpleCheckeableItem rows, each drawn in a board_blog_row with a
 * name, an optional URL line and a check icon. The selection lives on the items themselves:
 * updateItem clears every flag before setting the tapped item, and getSelectedItem scans for the
 * first flagged item. The list is held by reference, so setItems, getItems and clearItems all act
 * on the caller's list object.
 */
package com.obvara.android.mito.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.android.mito.model.SimpleCheckeableItem;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleCheckeableItemAdapter extends BaseAdapter {

    //region ----------------------------- FIELDS --------------------------------------------------

    private List<SimpleCheckeableItem> items;
    private final Context mContext;

    //endregion

    //region ----------------------------- CONTRUCTOR ----------------------------------------------


    public SimpleCheckeableItemAdapter(Context context, String kind) {
        super();
        // Starts with an empty list, so getCount returns 0 until setItems is called.
        items = new ArrayList<>();

        mContext = context;
    }

    //endregion

    //region ----------------------------- SUPER METHODS -------------------------------------------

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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are inflated only when no recycled view is given; the holder stored as the tag
        // caches the three child views for reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.board_blog_row, viewGroup, false);
            ItemHolder accountHolder = new ItemHolder();
            accountHolder.name = (TextView) view.findViewById(R.id.bName);
            accountHolder.url = (TextView) view.findViewById(R.id.bUrl);
            accountHolder.selectIcon = (ImageView) view.findViewById(R.id.selected);
            view.setTag(accountHolder);
        }

        ItemHolder accountHolder = (ItemHolder) view.getTag();
        SimpleCheckeableItem account = items.get(i);
        accountHolder.selectIcon.setSelected(account.isSelected());

        String name = account.getName();
        // An empty or null name hides the name view instead of leaving a blank line.
        if(!TextUtils.isEmpty(name)){
            accountHolder.name.setVisibility(View.VISIBLE);
            accountHolder.name.setText(name);
        }
        else{
            accountHolder.name.setVisibility(View.GONE);
        }

        // With a URL, the name wraps its content above a visible URL line; without one, the name
        // fills the row and the URL view is hidden.
        if (account.getUrl() != null){
            accountHolder.name.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            accountHolder.url.setVisibility(View.VISIBLE);
            accountHolder.url.setText(account.getUrl());
        } else{
            accountHolder.name.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            accountHolder.url.setVisibility(View.GONE);
        }

        String text = account.getName();

        accountHolder.name.setText(text);

        return view;
    }

    //endregion

    //region ----------------------------- INNER CLASSES -------------------------------------------

    private class ItemHolder {
        public TextView name;
        public TextView url;
        public ImageView selectIcon;
    }

    //endregion

    //region ----------------------------- GETTERS -------------------------------------------------

    public SimpleCheckeableItem getSelectedItem() {
        // Returns the first selected item, or null when the list is empty or no item is flagged.
        SimpleCheckeableItem selectedPrivacy = null;

        for (SimpleCheckeableItem privacy : items) {
            if (privacy.isSelected()) {
                selectedPrivacy = privacy;
                break;
            }
        }

        return selectedPrivacy;
    }

    //endregion

    //region ----------------------------- SETTERS -------------------------------------------------

    public void updateItem(SimpleCheckeableItem item) {
        // Clearing first keeps at most one list item selected. An item from the list is unflagged
        // by the clear, so the toggle always leaves it selected, even if it was selected before
        // the tap.
        clearAllSelections();
        item.setSelected(!item.isSelected());
        notifyDataSetChanged();
    }

    private void clearAllSelections() {
        for (SimpleCheckeableItem item : items) {
            item.setSelected(false);
        }
    }

    /**
     * Returns the live list, so changes made by the caller reach the adapter but are not redrawn
     * until notifyDataSetChanged runs.
     */
    public List<SimpleCheckeableItem> getItems() {
        return items;
    }

    /**
     * Empties the list in place, which also empties any list passed earlier to setItems.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list object itself, not a copy, and redraws the rows.
     */
    public void setItems(List<SimpleCheckeableItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    //endregion
}
