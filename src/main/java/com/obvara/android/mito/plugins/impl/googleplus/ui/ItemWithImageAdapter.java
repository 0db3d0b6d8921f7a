package com.obvara.android.mito.plugins.impl.googleplus.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvara.android.obvara.widgets.ShowableItem;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An implemetation of the BaseAdapter class which uses the scrap holder pattern
 * for efficiency. It inflates items with the mito item row xml which provides
 * an image to go along with the item name.
 * 
 */
public class ItemWithImageAdapter extends BaseAdapter {

  /**
   * Row view references kept in the row's tag, so recycled rows skip findViewById.
   */
  public class ItemHolder {
    public TextView name;
    public ImageView imageView;
    public String type;
  }

  private final Activity mContext;

  private List<ShowableItem> mItems = new ArrayList<ShowableItem>();

  private boolean enableImages;

  public ItemWithImageAdapter(Activity context) {
    mContext = context;
  }

  public void enableImages(boolean enableImages) {
    this.enableImages = enableImages;
  }

  /**
   * Keeps the given list itself, not a copy; clearResults later empties that same list.
   */
  public void setItems(List<ShowableItem> items) {
    mItems = items;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public Object getItem(int pos) {
    return mItems.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    // The row position serves as id, so ids do not stay stable across setItems.
    return pos;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ItemHolder holder;

    final ShowableItem item = (ShowableItem) getItem(position);

    // Inflate a new row if there is no view to recycle.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.item_row, parent, false);

      holder = new ItemHolder();
      holder.name = (TextView) convertView.findViewById(R.id.itemName);
      holder.imageView = (ImageView) convertView.findViewById(R.id.itemImage);
      holder.type = item.getTag();

      convertView.setTag(holder);
    }

    // Get our view holder
    holder = (ItemHolder) convertView.getTag();

    holder.name.setText(item.getDisplayName());
    // With images on, AQuery loads the item's image into the row, using default_img as the
    // fallback. Rows hidden while images were off are made visible again.
    if (enableImages) {
      holder.imageView.setVisibility(View.VISIBLE);
      AQuery aq = new AQuery(mContext, holder.imageView);
      aq.image(item.getImageUrl(), true, true, 0, R.drawable.default_img);
    } else {
      holder.imageView.setVisibility(View.GONE);
    }

    return convertView;
  }

  public void clearResults() {
    mItems.clear();
    notifyDataSetChanged();
  }

}
