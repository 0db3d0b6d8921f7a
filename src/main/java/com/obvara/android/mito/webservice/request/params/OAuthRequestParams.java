/*
 * Holds key strings for the OAuth consumer key and secret and the token and token secret, on top
 * of the RequestParams keys.
 */
package com.obvara.android.mito.webservice.request.params;

public interface OAuthRequestParams extends RequestParams {

	String CONSUMER_KEY = "consumer_key";
	String CONSUMER_SECRET = "consumer_secret";
	String OAUTH_TOKEN = "oauth_token";
	String OAUTH_TOKEN_SECRET = "oauth_token_secret";

}
