package com.obvara.android.mito.settings.headers;

import android.view.View;

import com.obvara.android.mito.util.binder.Container;
import com.obvara.android.mito.util.binder.ModelBinder;

/**
 * Header whose done button is visible only while the bound model differs from its starting state.
 */
public class HeaderDoneFragment extends HeaderFragment
{

    private ModelBinder modelBinder;
    protected View doneButton;

    /**
     * Crea una instancia de HeaderDoneFragment
     * @return Devuelve un nuevo fragmento de instancia de la clase HeaderDoneFragment.
     */
    public static HeaderDoneFragment newInstance()
    {
        return new HeaderDoneFragment();
    }



    /**
     * Must be called before the property methods and onChange, which all use modelBinder.
     */
    public void setContainer(Container container)
    {
        this.modelBinder = new ModelBinder(container);
    }

    public void addProperty(int id)
    {
        modelBinder.textViewProperty(id);
    }

    public void booleanProperty(int id)
    {
        modelBinder.booleanProperty(id);
    }

    public void objectProperty(Object container, String key)
    {
        modelBinder.objectProperty(container, key);
    }


    /**
     * A done button must be set before onChange runs. HeaderDoneActionFragment assigns it itself
     * in onCreateView.
     */
    public void setDoneButton(View doneButton)
    {
        this.doneButton = doneButton;
    }

    // Muestra el botón de hecho solo si el modelo ha cambiado
    public void onChange()
    {
        if (!modelBinder.modelHasChanged())
        {
            doneButton.setVisibility(View.GONE);
        }
        else
        {
            doneButton.setVisibility(View.VISIBLE);
        }
    }
}
