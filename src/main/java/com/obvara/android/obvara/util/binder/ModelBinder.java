package com.obvara.android.obvara.util.binder;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvara.android.obvara.util.reflection.ReflectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ModelBinder {
    private Container container;

    private final Set<Binding> bindings = new HashSet<>();

    //mantiene registro de los valores iniciales encontrados
    private HashMap<Binding, String> initialValues = new HashMap<>();

    /**
     * Crea una instancia de ModelBinder.
     */
    public ModelBinder(Container view) {
        // Wrapped so every lookup asks for the current content view.
        this.container = new ViewContainer(view);
    }

    /**
     * Añade un textViewProperty para ser vigilada.
     * Como mínimo se debe especificar un ID.
     */
    public void textViewProperty(int viewId) {
        // si ya existe para el ID se borra
        clearValueIfExists(viewId);

        // se obtiene el valor y se mantiene registro del valor inicial del mismo.
        TextView view = (TextView) container.findViewById(viewId);

        TextViewBinding binding = new TextViewBinding(viewId);
        // The text is captured now and later compared as a String by modelHasChanged.
        initialValues.put(binding, view.getText().toString());
        bindings.add(binding);
    }

    public void booleanProperty(int viewId) {
        //si ya existe este valor...se borra
        clearValueIfExists(viewId);

        CompoundButton view = (CompoundButton) container.findViewById(viewId);

        BooleanBinding binding = new BooleanBinding(viewId);

        initialValues.put(binding, String.valueOf(view.isChecked()));
        bindings.add(binding);
    }

    /**
     * 'bindea' el valor de una propiedad a un objeto
     */
    public void objectProperty(Object receptor, String name) {
        // Only bindings whose id is this name match, so an int view id never clashes with a
        // property name.
        clearValueIfExists(name);
        StringBinding binding = new StringBinding(receptor, name);
        // The property must hold a String or null, or this cast throws.
        initialValues.put(binding, (String) ReflectionUtils.getProperty(receptor, name));
        bindings.add(binding);
    }

    /**
     * Si se encuentra el valor de un textViewProperty existente el el registro lo borra
     * y devuelve TRUE.
     *
     * @param viewId ID del textViewProperty.
     * @return Si se encontro el textViewProperty.
     */
    private boolean clearValueIfExists(int viewId) {
        // Returning right after removing keeps the keySet loop from going on over a changed map.
        // At most one binding per id exists, so one removal is enough.
        for (Binding binding : initialValues.keySet()) {
            // viewId is boxed to Integer, so only int-id bindings can match. StringBinding ids are
            // Strings.
            if (binding.getId().equals(viewId)) {
                initialValues.remove(binding);
                bindings.remove(binding);
                return true;
            }
        }
        return false;
    }

    /**
     * Borra una propiedad bindeada
     */
    private boolean clearValueIfExists(String name) {
        for (Binding binding : initialValues.keySet()) {
            if (binding.getId().equals(name)) {
                initialValues.remove(binding);
                bindings.remove(binding);
                return true;
            }
        }
        return false;
    }

    /**
     * Verifica si los valores del textViewProperty han cambiado.
     * ejecutarlo desde la interfaz gráfica podría causar lentitud
     */
    public boolean modelHasChanged() {
        // Stops at the first differing binding. Every check reads the views again or uses
        // reflection.
        for (Binding binding : bindings) {
            Object newValue = binding.getValue(container);
            String initialValueString = initialValues.get(binding);

            String newValueString = newValue == null ? null : String.valueOf(newValue);


            // Null-aware comparison: null to null is unchanged, null to a value is changed, and so
            // is a value to null.
            if (((initialValueString != null) && (newValueString == null))
                    ||
                    (initialValueString == null) && (newValueString != null)
                    ||
                    ((initialValueString != null) && (!initialValueString.equals(newValueString)))) {
                return true;
            }
        }
        return false;
    }
}
