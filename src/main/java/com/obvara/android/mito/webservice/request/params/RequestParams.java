/*
 * Holds the base set of key strings that every extending params interface inherits without
 * qualification.
 */
package com.obvara.android.mito.webservice.request.params;

public interface RequestParams {

	// ObvaRa request constants
	String LOCALE = "locale";
	String USERID = "userid";
	String METHOD = "method";
	String PLATFORM = "platform";
	String NETWORK = "network";
	String APPVERSION = "appversion";
	String TIMESTAMP = "ts";
	String TOKEN = "token";
	String SOURCE = "source";
	String PROVIDER = "provider";
	String DATA = "data";
	String ACCESS_TOKEN = "access_token";
	/**
	 * This is distinct from USERID above: it is spelled "user_id", while USERID is "userid".
	 */
	String USER_ID = "user_id";
	String UID = "uid";

}
