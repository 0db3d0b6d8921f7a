/*
 * Detects unsaved edits by recording a starting value, as a string, for each registered view or
 * object property. modelHasChanged rereads every binding and compares it with that value. A second
 * registration with an id already present is skipped. View lookups go through a ViewContainer, so
 * they search the given container's content view.
 */
package com.obvara.android.mito.util.binder;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvara.android.mito.util.reflection.ReflectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ModelBinder {

    /**
     * Duplicates are kept out by the id checks before insertion, not by the set.
     */
    private final Set<Binding> bindings = new HashSet<Binding>();

    private HashMap<Binding, String> initialValues = new HashMap<Binding, String>();

    private Container container;

    public ModelBinder(Container container) {
        this.container = new ViewContainer(container);
    }

    public void textViewProperty(int viewId) {
        // viewId is autoboxed to Integer for the comparison. A StringBinding's String id never
        // equals it.
        for (Binding bindings : initialValues.keySet()) {
            if (bindings.getId().equals(viewId)) {
                return;
            }
        }

        TextView textView = (TextView) container.findViewById(viewId);
        Binding binding = new TextViewBinding(viewId);
        // The text is captured at registration, so any later edit counts as a change.
        initialValues.put(binding, textView.getText().toString());
        this.bindings.add(binding);
    }

    public void booleanProperty(int viewId) {
        for (Binding bindings : initialValues.keySet()) {
            if (bindings.getId().equals(viewId)) {
                return;
            }
        }

        CompoundButton compoundButton = (CompoundButton) container.findViewById(viewId);
        BooleanBinding binding = new BooleanBinding(viewId);
        // Stored as "true" or "false" to match the string form that modelHasChanged builds.
        initialValues.put(binding, String.valueOf(compoundButton.isChecked()));
        this.bindings.add(binding);
    }

    public void objectProperty(Object receptor, String property) {
        if (!alreadyAdded(property)) {
            StringBinding stringBinding = new StringBinding(receptor, property);

            // The cast throws ClassCastException if the property value is not a String.
            initialValues.put(stringBinding, (String) ReflectionUtils.getProperty(receptor, property));
            bindings.add(stringBinding);
        }
    }

    /**
     * Only a String id can match here, so this finds earlier property registrations by name.
     */
    private boolean alreadyAdded(String property) {
        boolean exists = false;
        for (Binding bindings : initialValues.keySet()) {
            if (bindings.getId().equals(property)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public boolean modelHasChanged() {
        boolean anyChange = false;
        for (Binding binding : bindings) {
            Object value = binding.getValue(container);
            String intialValue = initialValues.get(binding);
            // String concatenation turns a Boolean into "true" or "false", so it matches the
            // stored form.
            String actualValue = value == null ? null : "" + value;

            // Null-aware comparison. Initial "abc" against current "abd" is a change. Both null is
            // not a change. A null initial value against "x" is a change.
            if ((intialValue != null && actualValue == null) ||
                    (intialValue == null && actualValue != null) ||
                    (intialValue != null && !intialValue.equals(actualValue))) {
                anyChange = true;
                // Stops at the first difference, since one changed binding is enough for true.
                break;
            }

        }
        return anyChange;
    }
}
