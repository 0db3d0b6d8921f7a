/*
 * Holds the keys network, userid and data, with no RequestParams inheritance.
 */
package com.obvara.android.mito.webservice.request.params;

public interface LogoutParams {

	String NETWORK = "network";
	String USER_ID = "userid";
	String DATA = "data";

}
