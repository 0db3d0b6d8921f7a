/*
 * Base adapter for autocomplete fields whose suggestions come from a subclass's getResults. The
 * filter calls getResults for each non-null constraint and stores the returned list as suggestions
 * when results are published. getCount, getItem and getItemId read that list instead of
 * ArrayAdapter's own items.
 */
package com.obvara.android.obvara.widgets.autocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.obvara.android.obvara.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoCompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * Replaced whole on every publish; it is null until the first filter run and after a null
     * constraint.
     */
    protected List suggestions;

    public AutoCompleteAdapter(Context context) {
        super(context, R.layout.auto_completable_list_item,R.id.autoCompleteItem);
    }

    @Override
    public int getCount() {
        return (suggestions == null) ? 0 : suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable across filter runs.
        return position;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count zero, which clears suggestions
                // when published.
                if (constraint != null) {
                    List<String> strings = getResults(constraint);
                    filterResults.values = strings;
                    filterResults.count = strings.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast requires getResults to return an ArrayList; any other List type would
                // fail here.
                suggestions = (ArrayList) results.values;
                // Zero results invalidate the data set rather than reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue != null ? resultValue.toString() : "";
            }
        };
        return filter;
    }

    protected abstract List<String> getResults(CharSequence constraint);
}
