/*
 * Base type for every request: createRequest turns positional string arguments into a request
 * bundle.
 */
package com.obvara.android.obvara.api.request;

import android.os.Bundle;

import org.json.JSONException;

public abstract class Request {
    protected abstract Bundle createRequest(String... args) throws JSONException;
}
