/*
 * Holds layout and keyboard helpers for views. The two list helpers compute a ListView's full
 * content height by inflating and measuring every adapter row; one also applies that height to the
 * list's layout params. The keyboard helpers get the InputMethodManager from the context to show
 * or hide the soft keyboard.
 */
package com.obvara.android.obvara.util;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {
    /**
     * Adds each row's measured height and its top and bottom padding, plus one divider per gap,
     * then applies the total. E.g. 3 rows of 40 px with no padding and 2 px dividers give 120 +
     * 2×2 = 124.
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a new view for every row, so the cost
            // grows with the item count.
            View mView = mAdapter.getView(i, null, listView);

            // UNSPECIFIED in both directions lets each row report its natural size with no width
            // or height limit.
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight() + mView.getPaddingTop() + mView.getPaddingBottom();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Math.max keeps the divider term at 0 for an empty adapter, so an empty list gets height
        // 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));

        // The list must already have layout params, i.e. be attached to a parent, or params is
        // null here.
        listView.setLayoutParams(params);

        listView.requestLayout();

        return params.height;
    }

    /**
     * Same sum as above, but returns the height without changing the layout.
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight() + mView.getPaddingTop() + mView.getPaddingBottom();
        }
        return totalHeight + (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));
    }

    public static void showKeyboard(final Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as implicit rather than a direct user request.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(final Context context, IBinder windowToken) {
        // A null token, e.g. from a detached view, makes the call return without doing anything.
        if (windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS asks the input manager to hide the keyboard unless it was shown
        // explicitly.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboard(final Context context, final View view) {
        // The View overload hides the keyboard using the view's window token, and a null view is
        // ignored.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
