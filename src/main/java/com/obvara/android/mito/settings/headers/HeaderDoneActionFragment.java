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
public class HeaderDoneActionFragment extends HeaderDoneFragment
{

    public static HeaderDoneActionFragment newInstance()
    {
        return new HeaderDoneActionFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.header_action_fragment, container, false);
        // hostFragment must be set through setHostFragment before the view is created.
        int actionIcon = hostFragment.getActionIcon();
        Drawable actionDrawable = null;
        // Zero means no action. The action icon then keeps its layout state and gets no click
        // listener.
        if (actionIcon != 0)
        {
            actionDrawable = getResources().getDrawable(actionIcon);
        }

        
        ImageView actionView = (ImageView) view.findViewById(R.id.action_header_icon_action_fragment);
        // The done button is always wired to the same handler as the action icon. onActionClicked
        // therefore fires from either one and receives the clicked view.
        doneButton = view.findViewById(R.id.doneAction);
        ImageView imageKind = (ImageView) view.findViewById(R.id.image_header_icon_action_fragment);
        if (hostFragment.getImageDrawable() != null )
        {
            imageKind.setImageDrawable(hostFragment.getImageDrawable());
        }
        
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hostFragment.onActionClicked(view);
            }
        };
        doneButton.setOnClickListener(onClickListener);
        if (actionDrawable != null)
        {

            actionView.setImageDrawable(actionDrawable);
            actionView.setSelected(true);
            actionView.setOnClickListener(onClickListener);
        }
        return view;
    }

}
