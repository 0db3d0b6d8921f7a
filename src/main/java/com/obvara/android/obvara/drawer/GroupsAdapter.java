/*
 * Groups are read and sorted once, in the constructor. getView binds each position through a
 * GroupsHolder stored as the row's tag: it draws a circular avatar, colours the active group's
 * name and, when headers are enabled, shows or hides an organization header. Whether headers exist
 * at all is fixed at construction by the organization count.
 */
package com.obvara.android.obvara.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.OrganizationsDAO;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.util.ImageUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists all groups with the user's own groups first. When more than one organization exists, rows
 * may also show an organization header.
 */
public class GroupsAdapter extends BaseAdapter {

    private final List<Group> mGroups;
	private final GroupsDAO groupsDAO;
	private final Context mContext;
	private final boolean showOrganizationsLabel;
	
	/**
	 * Pixel width of the small personal avatar drawable; downloaded avatars are scaled to a square
	 * of this size.
	 */
	private final int inactiveIconSizeWidth;
	
	public GroupsAdapter(Context context) {
		groupsDAO = new GroupsDAO(context);
		mContext = context;
		mGroups = groupsDAO.getAllGroups();
		OrganizationsDAO organizationsDAO = new OrganizationsDAO(context);
		// Fixed for the adapter's life, so either every row inflated here gets a header view or
		// none does.
		showOrganizationsLabel = organizationsDAO.getOrganizationsCount() > 1;
		// Collections.sort is stable, so within owned and within non-owned groups the DAO's order
		// is kept.
		Collections.sort(mGroups, new GroupsAdapterComparator());
		inactiveIconSizeWidth = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_personal_avatar_small).getWidth();
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupsAdapter.GroupsHolder holder;
		Group group = mGroups.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group_row, parent, false);

			holder = new GroupsAdapter.GroupsHolder();
			holder.image = (NetworkImageView) convertView.findViewById(R.id.group_image);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			// Captured from the newly inflated row so a recycled row can go back from the
			// active-group colour to its normal colours.
			holder.defaultNameColors = holder.name.getTextColors();

			convertView.setTag(holder);
			// A header view is added to each freshly inflated row; it is shown only when the
			// organization differs from that of the previous row in the list.
			if(showOrganizationsLabel){
				TextView t = new TextView(mContext);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) mContext.getResources().getDimension(R.dimen.title_text_size));
				t.setBackgroundResource(R.color.header_background);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.header_section_height));
				t.setGravity(Gravity.CENTER_VERTICAL);
				t.setLayoutParams(p);
				int padding = (int) mContext.getResources().getDimension(R.dimen.bars_padding);
				t.setPadding(padding, 0, padding, 0);
				t.setClickable(true);
				t.setTextColor(mContext.getResources().getColor(R.color.grey_title));
				((ViewGroup)convertView).addView(t, 0);
				holder.header = t;
			}
		}
		holder = (GroupsAdapter.GroupsHolder) convertView.getTag();

		if(holder.header != null){
			// A header shows at position 0 and wherever the organization ID differs from the
			// previous row's; TextUtils.equals counts two nulls as equal. The sort orders only by
			// ownership, so one organization can get several headers if its groups are not next to
			// each other. Rows that show a header are set disabled.
			boolean needsHeader = position == 0 || !TextUtils.equals(mGroups.get(position - 1).getOrganizationID(), group.getOrganizationID());
			holder.header.setVisibility(needsHeader ? View.VISIBLE : View.GONE);
			holder.header.setText(group.getOrganizationName());
			convertView.setEnabled(!needsHeader);
		}

		drawAvatar(holder.image, group);

		holder.name.setText(group.getGroupName());
		
		// The active ID is read from the DAO on every bind, so the highlight follows a group
		// change when rows are redrawn.
		if(group.getGroupID().equals(groupsDAO.getActiveGroupID())){
			holder.name.setTextColor(mContext.getResources().getColor(R.color.blue_indicator));
		} else {
			holder.name.setTextColor(holder.defaultNameColors);
		}
		
		return convertView;
	}
	
	/**
	 * An empty URL shows the side-sized default. Otherwise that same default is used while loading
	 * and on error, and the listener scales each non-null bitmap to an inactiveIconSizeWidth
	 * square and crops it to a circle.
	 */
	private void drawAvatar(final NetworkImageView imageView, Group group) {
		String url = group.getProfileImageURL();
		int defIv = group.isADefaultGroup() ? R.drawable.icon_personal_avatar_side
				: R.drawable.icon_enterprise_avatar_side;
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defIv);
		} else {
			ImageLoader imageLoader = ObvaraRequestQueue.getInstance(
					mContext).getImageLoader();
			final int defaultIvRes = group.isADefaultGroup() ? R.drawable.icon_personal_avatar_side
					: R.drawable.icon_enterprise_avatar_side;
			imageView.setImageListener(new Response.Listener<Bitmap>() {

				@Override
				public void onResponse(Bitmap response) {
					if (response != null) {
						Bitmap scaled = Bitmap.createScaledBitmap(response, inactiveIconSizeWidth, inactiveIconSizeWidth, false);
						Bitmap circle = ImageUtils.getCircleBitmap(scaled);
						imageView.setImageBitmap(circle);
					} else {
						imageView.setImageResource(defaultIvRes);
					}

				}
			});
			imageView.setDefaultImageResId(defIv);
			imageView.setErrorImageResId(defIv);
			imageView.setImageUrl(url, imageLoader);

		}
	}
	
    public class GroupsHolder
    {
        public NetworkImageView image;
        public TextView name;
        public TextView header;
        public ColorStateList defaultNameColors;
    }
	
    private class GroupsAdapterComparator implements Comparator<Group>{

		@Override
		public int compare(Group lhs, Group rhs) {
			// Returns -1 when only lhs is owned and 1 when only rhs is; any other pair returns 0,
			// which leaves their order to the stable sort.
			if(lhs.itsMine() && !rhs.itsMine()){
				return -1;
			}else if(!lhs.itsMine() && rhs.itsMine()){
				return 1;
			} 
			return 0;
		}
	
	}
}
