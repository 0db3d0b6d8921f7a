package com.obvara.android.mito.settings.headers;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obvara.android.mito.settings.MitoPluginSettingsActivity;

/**
 * Fragmento generico para crear distintos headers para ser usado desde MitoPluginSettings.
 * Las subclases de este fragmento determinan el header utilizado en MitoPluginSettings.
 */
public class HeaderFragment extends Fragment
{
    /**
     * Null until setHostFragment is called. Subclasses read it in onCreateView.
     */
    protected HeaderIconActionInterface hostFragment;

    /**
     * Notifica a la actividad que debe iniciar utilizar el header como inicializador.
     * @param activity Actividad que invoca al HeaderFragment
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        ((MitoPluginSettingsActivity)activity).onHeaderFragmentAttached(this);
    }




    /**
     * Sirve para establecer el Fragmento que obtiene la información del icono de acción, imagen del título y texto del título.
     * @param hostFragment Fragmento
     */
    public void setHostFragment(HeaderIconActionInterface hostFragment)
    {
        this.hostFragment = hostFragment;
    }
}
