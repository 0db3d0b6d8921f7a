/*
 * Four string constants naming post states; interface fields are implicitly public, static and
 * final.
 */
package com.obvara.android.obvara.post;

public interface PostStates {


    static final String POSTING                 = "posting";
    static final String UPLOADING_MEDIA         = "uploading_media";
    static final String RETRYING_FROM_HISTORY   = "retrying_from_history";
    static final String UPLOADING_POST_OBJECT   = "uploading_post_object";
}
