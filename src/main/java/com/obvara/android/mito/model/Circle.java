/*
 * Holds one circle, made of an id, a name and a selected flag, and converts it to and from JSON
 * under the keys "circleId", "circleName" and "selected". Instances are made directly, copied from
 * another circle, or built from JSON by createCircleFromJSON, which calls the private empty
 * constructor and then fromJSON. Equality and hashing use only the id, so two circles with the
 * same id but different names or selection compare equal.
 */
package com.obvara.android.mito.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.json.MitoJSONSerializer;

import org.json.JSONObject;

public class Circle implements MitoJSONSerializer {
	
	public static final String CIRCLE_NAME = "circleName";
	public static final String CIRCLE_ID = "circleId";
	private final String SELECTED = "selected";
	private String circleId;
	private String circleName;
	private boolean selected;
	
	private Circle() {
		
	}
	
	public Circle(Circle circle) {
		this.circleId = circle.getCircleId();
		this.circleName = circle.getCircleName();
		this.selected = circle.isSelected();
	}
	
	public Circle(String circleId, String circleName) {
		this.circleId = circleId;
		this.circleName = circleName;
		this.selected = false;
	}
	
	public JSONObject toJSON() {
		JSONObject circleObj = new JSONObject();
		try {
			// Null fields are left out of the object, not written as JSON null, so fromJSON reads
			// them back as absent.
			if (this.circleId != null) {
				circleObj.putOpt(CIRCLE_ID, this.circleId);
			}
			if (this.circleName != null) {
				circleObj.putOpt(CIRCLE_NAME, this.circleName);
			}
			circleObj.put(SELECTED, this.selected);
		}catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
		}
		
		return circleObj;
	}

	public static Circle createCircleFromJSON(JSONObject circleObj){
		Circle c = new Circle();
		c.fromJSON(circleObj);
		return c;
	}

	@Override
	public boolean equals(Object o) {
		// A null id equals only another null id, which matches hashCode returning 0 for null.
		return o instanceof Circle && (getCircleId() == null ? ((Circle) o).getCircleId() == null : getCircleId().equals(((Circle) o).getCircleId()));
	}

	@Override
	public int hashCode() {
		return circleId == null ? 0 : circleId.hashCode();
	}
	
	@Override
	public void fromJSON(JSONObject json) {
		try {
			// A missing key yields the null default, so a missing id or name leaves the current
			// field unchanged, while a missing "selected" reads as false and resets the flag.
			String circleId = json.optString(CIRCLE_ID, null);
			String circleName = json.optString(CIRCLE_NAME, null);
			boolean selected = json.optBoolean(SELECTED);
			
			if (circleId != null) {
				this.setCircleId(circleId);
			}
			
			if (circleName != null) {
				this.setCircleName(circleName);
			}
			 
			this.setSelected(selected);
			
		}catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
		}
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
