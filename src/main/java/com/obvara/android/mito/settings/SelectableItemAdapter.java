/*
 * Base list adapter for per-network privacy or circle choices. Each item is drawn in a recycled
 * privacy_account_row with a check icon, and subclasses supply item access and row text.
 * newInstance picks the subclass from the kind string and returns null for any kind other than
 * "facebook", "linkedin" and "googleplus". For most kinds the selection is one item held here;
 * "googleplus" rows show each item's own selected flag instead.
 */
package com.obvara.android.mito.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.mito.model.Circle;
import com.obvara.android.mito.settings.facebook.FacebookPrivacyAdapter;
import com.obvara.android.mito.settings.googleplus.GooglePlusCirclesAdapter;
import com.obvara.android.mito.settings.linkedin.LinkedinPrivacyAdapter;
import com.obvara.mito.R;

public abstract class SelectableItemAdapter<T> extends BaseAdapter {

    //region ----------------------------- FIELDS --------------------------------------------------

    private T selectedPrivacy;

    protected final Context mContext;
    private final String mKind;

    //endregion

    //region ----------------------------- STATIC METHODS ------------------------------------------

    public static SelectableItemAdapter newInstance(Context context, String kind) {
        SelectableItemAdapter adapter = null;

        switch (kind) {
            case "facebook":
                adapter = new FacebookPrivacyAdapter(context, kind);
                break;
            case "linkedin":
                adapter = new LinkedinPrivacyAdapter(context, kind);
                break;
            case "googleplus":
                adapter = new GooglePlusCirclesAdapter(context, kind);
                break;
        }

        return adapter;
    }

    //endregion

    //region ----------------------------- CONSTRUCTOR ---------------------------------------------

    public SelectableItemAdapter(Context context, String kind) {
        super();
        mContext = context;
        mKind = kind;
    }

    //endregion

    //region ----------------------------- SUPER METHODS -------------------------------------------

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they follow the current order and are not tied to particular
        // items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view is passed in, and its child views are
        // cached in an ItemHolder tag so recycled rows skip findViewById.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.privacy_account_row, viewGroup, false);
            ItemHolder itemHolder = new ItemHolder();
            itemHolder.name = (TextView) view.findViewById(R.id.nameTextView);
            itemHolder.selectIcon = (ImageView) view.findViewById(R.id.selected);
            itemHolder.privacyRow = view.findViewById(R.id.privacyRow);
            view.setTag(itemHolder);
        }

        ItemHolder itemHolder = (ItemHolder) view.getTag();
        T item = getItem(i);

        // Single-choice kinds compare the stored item by reference, so only the same object, not
        // an equal copy, shows as selected. For "googleplus" every item has to be a Circle, and
        // its own flag is shown, so several rows can be checked at once.
        if (!mKind.equals("googleplus")) {
            itemHolder.selectIcon.setSelected(selectedPrivacy == item);
        } else {
            itemHolder.selectIcon.setSelected(((Circle) item).isSelected());
        }
        setText(itemHolder, item);

        return view;
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract T getItem(int i);

    //endregion

    //region ----------------------------- INNER CLASSES -------------------------------------------

    public class ItemHolder {

        public TextView name;
        public ImageView selectIcon;
        public View privacyRow;

        protected ItemHolder() {
        }
    }

    //endregion

    //region ----------------------------- GETTERS/SETTERS -----------------------------------------

    public T getSelectedPrivacy() {
        return selectedPrivacy;
    }

    /**
     * Redraws the list so the check icon moves to the new item; passing null clears the mark for
     * kinds other than "googleplus".
     */
    public void setSelectedItem(T aSelectedItem) {
        selectedPrivacy = aSelectedItem;
        notifyDataSetChanged();
    }

    //endregion

    //region ----------------------------- ABSTRACT METHODS ----------------------------------------

    protected abstract void setText(ItemHolder accountHolder, T account);

    //endregion
}
