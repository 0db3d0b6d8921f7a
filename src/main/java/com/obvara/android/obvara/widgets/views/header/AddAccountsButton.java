/*
 * Header button for adding an account. It shows a fixed drawable, ignores state and image
 * refreshes, forwards clicks to an optional listener and reports the largest int as its order.
 */
package com.obvara.android.obvara.widgets.views.header;

import android.content.Context;
import android.util.AttributeSet;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.widgets.OnAddAccountClickListener;

public class AddAccountsButton extends EVPButton {


    public AddAccountsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the base constructor has inflated the layout and assigned icon_drawable, so
        // this image replaces any drawable given in attributes.
        drawIcon();
    }

    public AddAccountsButton(Context context) {
        this(context, null, 0);
    }

    public AddAccountsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void drawIcon() {
        icon_drawable.setImageResource(R.drawable.add_account_selector);
    }

    private OnAddAccountClickListener onAddAccountClickListener;


    @Override
    public void updateState() {
        /// Not needed for this button
    }

    @Override
    public void updateImage() {
        /// Not needed for this button
    }


    public void setOnAddAccountClickListener(OnAddAccountClickListener listener) {
        this.onAddAccountClickListener = listener;
    }

    @Override
    public void onClick() {
        // With no listener set, the click is ignored.
        if (onAddAccountClickListener != null)
            onAddAccountClickListener.onAddAccountButtonClick();
    }

    @Override
    public int getOrder() {
        // The largest int, so any ascending sort by order places this button after every button
        // with a smaller order.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isLoggedButton() {
        // Sets it apart from account buttons, which return true.
        return false;
    }
}
