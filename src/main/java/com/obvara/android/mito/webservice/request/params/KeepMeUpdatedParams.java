/*
 * Holds the single key string "keepMeUpdated" and inherits no other keys.
 */
package com.obvara.android.mito.webservice.request.params;

public interface KeepMeUpdatedParams {

    String keepMeUpdate = "keepMeUpdated";

}
