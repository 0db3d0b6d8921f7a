/*
 * Base for list adapters where the user picks a privacy option; newInstance picks the subclass for
 * facebook, googleplus or linkedin and returns null for any other provider. Subclasses supply the
 * items and the row text, while this class inflates and reuses rows and draws the selection mark.
 * Outside Google+ the mark follows the one item passed to setSelectedItem; for Google+ each item
 * is a Circle carrying its own selected flag, so several can be marked.
 */
package com.obvara.android.obvara.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Circle;
import com.obvara.android.obvara.settings.facebook.FacebookPrivacyAdapter;
import com.obvara.android.obvara.settings.googleplus.GooglePlusCirclesAdapter;
import com.obvara.android.obvara.settings.linkedin.LinkedinPrivacyAdapter;

public abstract class SelectableItemAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    private final String mKind;
    /**
     * The chosen item for non-Google+ adapters; null until setSelectedItem is called.
     */
    private T selectedPrivacy;

    public static SelectableItemAdapter newInstance(Context context, String provider) {
        switch (provider) {
            case "facebook":
                return new FacebookPrivacyAdapter(context, provider);
            case "googleplus":
                return new GooglePlusCirclesAdapter(context, provider);
            case "linkedin":
                return new LinkedinPrivacyAdapter(context, provider);
        }
        return null;
    }

    public SelectableItemAdapter(Context context, String kind) {
        mContext = context;
        mKind = kind;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Rows are inflated once and reused; the holder stored as the tag saves repeated view
        // lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.privacy_account_row, parent, false);
            holder = new ItemHolder();
            holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
            holder.privacyRow = convertView.findViewById(R.id.privacyRow);
            convertView.setTag(holder);
        }
        holder = (ItemHolder) convertView.getTag();
        T privacy = getItem(position);

        if (!mKind.equals("googleplus")) {
            // Compared by reference, so an equal but distinct object does not show as selected.
            holder.selectIcon.setSelected(selectedPrivacy == privacy);
        } else {
            // Google+ items must be Circle objects or this cast fails.
            Circle circle = (Circle) privacy;
            holder.selectIcon.setSelected(circle.isSelected());
        }
        setText(holder, privacy);
        return convertView;
    }

    public T getSelectedPrivacy() {
        return selectedPrivacy;
    }

    /**
     * Redraws the list so the mark moves to the new item.
     */
    public void setSelectedItem(T selectedPrivacy){
        this.selectedPrivacy = selectedPrivacy;
        notifyDataSetChanged();
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract void setText(ItemHolder holder, T privacy);

    public class ItemHolder {
        public TextView name;
        public ImageView selectIcon;
        public View privacyRow;

        protected ItemHolder() {
        }
    }
}
