package com.obvara.android.mito.settings.headers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvara.mito.R;

/**
 * Fragmento para ser usado desde MitoPluginSettings.
 * Este fragmento muestra una imagen a la izquierda del titulo hecho para el plugin y un botón ->
 * a la derecha de la pantalla. Los fragmentos hijos que utilicen este fragmento, deben implementar
 * onActionClicked(View) para definir la acción a llevarse a cabo.
 */
public class HeaderIconActionFragment extends HeaderFragment
{




    /**
     * Crea una instancia de HeaderIconActionFragment
     * @return Devuelve un nuevo fragmento de instancia de la clase HeaderIconActionFragment.
     */
    public static HeaderIconActionFragment newInstance()
    {
        return new HeaderIconActionFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.header_icon_action_fragment, container, false);
        // hostFragment must already be set when the view is created, or this call throws
        // NullPointerException.
        int actionIcon = hostFragment.getActionIcon();
        Drawable actionDrawable = null;
        // An icon id of zero means the host has no action to offer.
        if (actionIcon != 0)
        {
            actionDrawable = getResources().getDrawable(actionIcon);
        }

        
        ImageView actionView = (ImageView) view.findViewById(R.id.action_header_icon_action_fragment);
        ImageView imageKind = (ImageView) view.findViewById(R.id.image_header_icon_action_fragment);
        if (hostFragment.getImageDrawable() != null )
        {
            imageKind.setImageDrawable(hostFragment.getImageDrawable());
        }

        // This header has no done button. The action icon is the only way to reach
        // onActionClicked.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hostFragment.onActionClicked(v);
            }
        };
        
        // Without an icon no click listener is attached, so onActionClicked never fires.
        if (actionDrawable != null)
        {

            actionView.setImageDrawable(actionDrawable);
            actionView.setSelected(true);
            actionView.setOnClickListener(onClickListener);
        }
        return view;
    }

}
