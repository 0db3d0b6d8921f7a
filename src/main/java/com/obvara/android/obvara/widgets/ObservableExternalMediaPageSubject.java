/*
 * Declares how an implementer checks, updates and uses selected media and search results by
 * position, and exposes the current search text.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.model.search.ResultHolder;
import com.obvara.android.obvara.post.MediaObject;

public interface ObservableExternalMediaPageSubject {
    boolean hasChanged(Object checkedObject);

    boolean isCheckedPosition(int position);

    void updateAndUse(MediaObject checkedObject);

    CharSequence getSearchText();

    public void update(int position, ResultHolder resultsAdapter);
}
