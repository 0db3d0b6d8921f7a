/*
 * Adapts a replaceable list of Circle objects for the selectable list used by the circles
 * fragment. Selection state is kept on the Circle objects themselves, and loading a list makes
 * sure at least one circle is selected.
 */
package com.obvara.android.mito.settings.googleplus;

import android.content.Context;

import com.obvara.android.mito.model.Circle;
import com.obvara.android.mito.settings.SelectableItemAdapter;

import java.util.List;

/**
 * SelectableItemAdapter used in the google plus circles fragment
 * @see com.obvara.android.mito.settings.PrivacyFragment
 */
public class GooglePlusCirclesAdapter extends SelectableItemAdapter<Circle> {
	
	public static final int PUBLIC_CIRCLE_POS = 0;
	
	/**
	 * Null until updateCircles is first called; the count and item methods treat null as empty.
	 */
	private List<Circle> circlesList;

	public GooglePlusCirclesAdapter(Context context, String kind) {
		super(context, kind);
	}
	

	public void updateCircles(List<Circle> circles) {
		this.circlesList = circles;
		// Checking getCount first also keeps getSelectedCount from iterating a null list. For
		// example, three circles that are all unselected end up with circle 0 selected.
		if (getCount() > 0 && getSelectedCount() == 0) {
			getItem(0).setSelected(true);
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		int count = 0;
		// Requires a non-null list; callers reach it only after updateCircles has set one.
		for(Circle c : this.circlesList) {
			if(c.isSelected()) {
				count++;
			}
		}
		return count;
	}
	

	public List<Circle> getCirclesList() {
		return this.circlesList;
	}

	@Override
	public int getCount() {
		return this.circlesList == null ? 0 :  circlesList.size();
	}

	@Override
	public Circle getItem(int position) {
		// Returns null before any list is loaded. Afterwards, a position outside the list throws
		// from List.get.
		return this.circlesList == null ? null :  circlesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, since circles carry no id used here.
		return position;
	}

	@Override
	protected void setText(ItemHolder holder, Circle item) {
		holder.name.setText(item.getCircleName());

	}
}
