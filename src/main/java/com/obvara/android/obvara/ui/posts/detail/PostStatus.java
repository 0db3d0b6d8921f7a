/*
 * Post states per network; PUBLISHED and WITH_ERROR get icons in the detail list.
 */
package com.obvara.android.obvara.ui.posts.detail;

enum PostStatus {
    PUBLISHED,
    SCHEDULED,
    DELETED,
    TO_BE_POSTED,
    WITH_ERROR
}
