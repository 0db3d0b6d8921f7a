/*
 * Adds a done button whose visibility follows whether a ModelBinder sees a changed model.
 * setContainer must run before the property methods or onChange, because modelBinder stays null
 * until then, and doneButton must be set by a subclass or through setDoneButton.
 */
package com.obvara.android.obvara.settings.headers;

import android.view.View;

import com.obvara.android.obvara.util.binder.Container;
import com.obvara.android.obvara.util.binder.ModelBinder;

public abstract class HeaderDoneFragment extends HeaderFragment {



	private ModelBinder modelBinder;

	protected View doneButton;

	public HeaderDoneFragment() {

	}


	public void setContainer(Container modelContainer) {
		modelBinder = new ModelBinder(modelContainer);
	}

	public void addProperty(int id) {
		modelBinder.textViewProperty(id);
	}

	public void booleanProperty(int id) {
		modelBinder.booleanProperty(id);
	}

	public void objectProperty(Object object, String property) {
		modelBinder.objectProperty(object, property);
	}

	public void setDoneButton(View view) {
		doneButton = view;
	}

	public void showDoneButton() {
		doneButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the button when the binder reports no change and shows it otherwise, so reverting an
	 * edit hides it again.
	 */
	public void onChange() {
		if(!modelBinder.modelHasChanged()) {
			doneButton.setVisibility(View.GONE);
		} else {
			doneButton.setVisibility(View.VISIBLE);
		}
	}

}
