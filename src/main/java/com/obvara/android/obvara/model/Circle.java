/*
 * Represents a selectable circle identified by id and name, which is serialized to and from JSON
 * and compared by id. Equality looks at the id and the selected flag, while hashCode uses only the
 * id, so equal circles always share a hash code. A Circle can be made directly, from JSON through
 * createCircleFromJSON, or as a shallow copy through clone.
 */
package com.obvara.android.obvara.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.json.JSONSerializer;

import java.util.Comparator;

import org.json.JSONObject;

public class Circle implements JSONSerializer, Cloneable
{
		public static final String CIRCLE_NAME = "name";
		public static final String CIRCLE_ID = "id";
		private final String SELECTED = "selected";

		private boolean selected;
		private String circleName;
		private String circleId;

		/**
		 * Orders by id ignoring case, then breaks ties case-sensitively. For example, "abc" and
		 * "ABC" tie at first, then "ABC" sorts first because 'A' precedes 'a'. Both ids must be
		 * non-null.
		 */
		private static Comparator<Circle> circleComparator = new Comparator<Circle>()
		{
			public int compare(Circle circle1, Circle circle2)
			{
				String name1 = circle1.getCircleId();
				String name2 = circle2.getCircleId();

				int ret = String.CASE_INSENSITIVE_ORDER.compare(name1, name2);

				if (ret == 0) {
					ret = name1.compareTo(name2);
				}

				return ret;
			}
		};		
		@Override
		public JSONObject toJSON()
		{
			JSONObject json = new JSONObject();
			try {
				// A null id or name is left out of the output, so a circle made with the
				// no-argument constructor serializes to just the selected flag.
				if (circleId != null) {
					json.putOpt(CIRCLE_ID, circleId);
				}
				if (circleName != null) {
					json.putOpt(CIRCLE_NAME, circleName);
				}
				json.put(SELECTED, selected);
			} catch (Exception e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.getInstance().core.logException(e);
			}
			return json;
		}

		/**
		 * There is no null check here: a null argument makes fromJSON throw inside its try block,
		 * the exception is logged, and an empty Circle is returned.
		 */
		public static Circle createCircleFromJSON(JSONObject json) {
			Circle circle = new Circle();

			circle.fromJSON(json);

			return circle;
		}

		public Circle(){}

		public Circle(String circleId, String circleName)
		{
			this.circleId =circleId;
			this.circleName = circleName;
		}

		@Override
		public Circle clone() throws CloneNotSupportedException {
			return (Circle) super.clone();
		}

		@Override
		public boolean equals(Object o)
		{
			boolean equal = false;

			Circle c = null;

			if (!(o instanceof Circle)) {
				return false;
			}
			c = (Circle)o;

			// The name is ignored, so two circles with the same id and flag are equal even if
			// their names differ.
			if (this.getCircleId() == null ? c.getCircleId() == null : this.getCircleId().equals(c.getCircleId())) {
				if (this.isSelected() == c.isSelected()) {
					equal = true;
				}
			}

			return equal;
		}

		@Override
		public int hashCode()
		{
			return getCircleId() == null ? 0 : getCircleId().hashCode();
		}

		@Override
		public void fromJSON(JSONObject json)
		{
			try {
				String id = json.optString(CIRCLE_ID);
				String name = json.optString(CIRCLE_NAME);
				boolean selected = json.optBoolean(SELECTED);

				if (id != null) {
					this.setCircleId(id);
				}
				if (name != null) {
					this.setCircleName(name);
				}
				this.setSelected(selected);
			} catch (Exception e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.getInstance().core.logException(e);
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

		@Override
		public String toString()
		{
			return "Name:" + circleName + " circleID: " + this.getCircleId();
		}
		
	}
