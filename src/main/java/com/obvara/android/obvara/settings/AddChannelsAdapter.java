/*
 * Supplies list rows, each with an icon and a display name, for the main plugin kinds reported by
 * the engine. updateChannelsState rebuilds the list, filters two kinds by the selected group's
 * flags, sorts the items by their order and notifies the list view. The constructor runs it once,
 * and callers can run it again to refresh. getView recycles rows through a ViewHolder stored in
 * each row's tag.
 */
package com.obvara.android.obvara.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.ui.adapter.ChannelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddChannelsAdapter extends BaseAdapter {

	private final Context mContext;
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();
    private final Group mSelectedGroup;

    public AddChannelsAdapter(Context context, Group selectedGroup, ListView popupListView) {
    	mContext = context;
    	mSelectedGroup = selectedGroup;
        updateChannelsState(context);
    }

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int arg0) {
		return channels.get(arg0);
	}

	@Override
	public long getItemId(int id) {
		// Uses the position as the id, so ids do not follow an item across rebuilds.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; the holder kept in the tag spares later
        // calls the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.channel_row, parent, false);
            ViewHolder vh = new ViewHolder();

            vh.channelIv = ((ImageView) convertView.findViewById(R.id.channelIv));
            vh.channelDisplayName = (TextView) convertView.findViewById(R.id.displayName);

            convertView.setTag(vh);
        }

        ChannelItem item = ((ChannelItem)getItem(position));

        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.channelIv.setImageDrawable(item.getIcon());
        vh.channelDisplayName.setText(item.getDisplayName());

    	return convertView;
	}

    
    public void updateChannelsState(Context context) {
        channels.clear();

        List<String> mainChannels = MitoEngine.getInstance(context).mainPluginsKind();
        for (String kind : mainChannels){
            ChannelItem item;
            boolean kindIsGooglePlus = "googleplus".equals(kind);
            boolean kindIsPinterest = "pinterest".equals(kind);
            // "googleplus" and "pinterest" appear only when the group uses them, and every other
            // kind always appears; a group using Pinterest but not Google+ gets a pinterest row
            // and no googleplus row.
            if ((!kindIsGooglePlus && !kindIsPinterest) || ((kindIsGooglePlus && mSelectedGroup.isUsingGooglePlus()) || (kindIsPinterest && mSelectedGroup.isUsingPinterest()))) {
                item = new ChannelItem(context, kind);
                channels.add(item);
            }
        }

        // Sorts by getOrder, ascending; because Collections.sort is stable, items with equal order
        // keep the order from mainPluginsKind.
        Collections.sort(channels, new Comparator<ChannelItem>() {
            @Override
            public int compare(ChannelItem lhs, ChannelItem rhs) {
                if (lhs.getOrder() > rhs.getOrder())
                    return 1;
                else if (lhs.getOrder() < rhs.getOrder())
                    return -1;
                return 0;
            }
        });

        // The list is rebuilt in place, so the attached view must be told to redraw.
        notifyDataSetChanged();
    }
	

	private class ViewHolder {
		ImageView channelIv;
		TextView channelDisplayName;
	}
    
}
