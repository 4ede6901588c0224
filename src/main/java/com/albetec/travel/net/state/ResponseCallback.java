/*
 * Callback for dispatched requests: parseResponse runs on a background thread, and then onSuccess
 * or onFailure runs on the main thread.
 */
package com.albetec.travel.net.state;

public interface ResponseCallback {

    Object parseResponse(int requestId, String response) throws Exception;

    void onSuccess(int requestId, Object result);

    /**
     * resultType is one of the dispatcher's negative codes, and result is the thrown exception, or
     * null for -400.
     */
    void onFailure(int requestId, int resultType, Object result);
}
