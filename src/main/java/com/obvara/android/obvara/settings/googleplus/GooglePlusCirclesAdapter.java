/*
 * Backs a selectable list of Google+ circles with a replaceable List held by reference.
 * updateCircles swaps the list and redraws the rows. Each row shows the circle's name, and item
 * ids are simply positions. getSelectedCount tallies the circles flagged as selected, which the
 * circles fragment uses to keep at least one circle chosen.
 */
package com.obvara.android.obvara.settings.googleplus;

import android.content.Context;

import com.obvara.android.obvara.model.Circle;
import com.obvara.android.obvara.settings.SelectableItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class GooglePlusCirclesAdapter extends SelectableItemAdapter<Circle> {

	private List<Circle> circlesList = new ArrayList<>();


	/**
	 * Creates a new circles adapter based on {@link com.obvara.android.obvara.settings.SelectableItemAdapter}.
	 */
	public GooglePlusCirclesAdapter(Context context, String kind) {
        super(context, kind);
    }

	public void updateCircles(List<Circle> circles){
		// The caller's list is stored as is, not copied, so selection changes on its Circle
		// objects are seen both here and by whoever passed the list in.
		circlesList = circles;
		notifyDataSetChanged();
	}

	public int getSelectedCount(){
		int counter = 0;
		for(Circle circle : circlesList){
			if (circle.isSelected()){
				counter++;
			}
		}

		return counter;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return circlesList == null ? 0 : circlesList.size();
	}

	@Override
	public Circle getItem(int position) {
		return circlesList == null ? null : circlesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public List<Circle> getCirclesList() {
		return circlesList;
	}

	@Override
    protected void setText(final ItemHolder holder, Circle item) {
        holder.name.setText(item.getCircleName());
    }


}
