/*
 * Holds a response body and status code as passed in; the no-argument form leaves code 0 and data
 * null, and toString returns the body itself.
 */
package com.obvara.android.obvara.http;

public class HttpResponse {

    private int mCode;
    private String mData;

    public HttpResponse() {
    }

    public HttpResponse(String data, int code) {
        this.mData = data;
        this.mCode = code;
    }

    public void setmData(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mData;
    }

}
