/*
 * Four request outcomes, each handed the HttpResponse; HttpLoader implements all four.
 */
package com.obvara.android.obvara.http;

public interface ResponseCallBack {

    public void onSuccessful(HttpResponse response);

    public void onFailed(HttpResponse response);

    void onServerError(HttpResponse response);

    void onNoConnection(HttpResponse response);
}
