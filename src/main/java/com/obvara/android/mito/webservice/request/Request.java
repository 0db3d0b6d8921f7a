package com.obvara.android.mito.webservice.request;

import android.os.Bundle;

import org.json.JSONException;

/**
 * Define behavior of each part of any Request. Note that the method createRequest is protected, and
 * therefore it should be called only from the factory
 */
public abstract class Request {
  /**
   * Every createRequest result stores the request parameters under this key.
   */
  public static final String BUNDLE_ARG_PARAMS = "com.obvara.android.arg.params";
  /**
   * The parsed endpoint Uri is stored here as a Parcelable.
   */
  public static final String BUNDLE_ARG_URI = "com.obvara.android.arg.uri";

  protected abstract Bundle createRequest(Bundle post) throws JSONException;
}
