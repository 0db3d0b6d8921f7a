package com.obvara.android.mito.settings.headers;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Provee al header el título, la imagen, el icono de acción y la respuesta al pulsar la acción.
 */
public interface HeaderIconActionInterface
{


    public String getTitle();

    /**
     * Return 0 for no action icon. Headers then attach no action click listener.
     */
    public int getActionIcon();
    
    public Drawable getImageDrawable();

    public void onActionClicked(View view);

}
