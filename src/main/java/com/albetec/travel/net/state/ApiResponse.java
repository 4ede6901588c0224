/*
 * Result message posted back on the EventBus after a request has run. It carries the request id
 * and callback copied from the event, plus a result code and a result object that are set
 * afterwards.
 */
package com.albetec.travel.net.state;

public class ApiResponse {
    private int requestId;
    private boolean checkNetwork;
    private ResponseCallback callback;
    /**
     * Codes set by RequestDispatcher: 200 for success, -400 for no network, -200 for a connect
     * failure, -300 for a timeout and -999 for any other error, and 0 while unset.
     */
    private int resultCode;
    /**
     * Holds the parsed value on success, or the thrown exception on failure.
     */
    private Object result;
    public ApiResponse() {}
    public ApiResponse(int requestId, boolean checkNetwork, ResponseCallback callback) {
        this.requestId = requestId;
        this.checkNetwork = checkNetwork;
        this.callback = callback;
    }
    public int getRequestId() {
        return requestId;
    }
    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
    public ResponseCallback getCallback() {
        return callback;
    }
}
