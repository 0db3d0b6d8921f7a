package com.obvara.android.mito.webservice.request.params;

/**
 * Common query parameter for search requests
 *
 */
public interface QueryParam {

    /**
     * Every search params interface extending this shares the single "q" key.
     */
    public static final String Q = "q";
}
