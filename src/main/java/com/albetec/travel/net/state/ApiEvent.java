/*
 * Request message that RequestDispatcher posts on the EventBus. It carries the request id, an
 * optional string parameter, whether connectivity must be checked first, and the callback that
 * parses the response and receives the result.
 */
package com.albetec.travel.net.state;

public class ApiEvent {
    private String param;
    private int requestId;
    private boolean checkNetwork;
    private ResponseCallback callback;

    public ApiEvent() {
    }

    /**
     * Leaves param null, so the callback's parseResponse receives null for requests posted without
     * a parameter.
     */
    public ApiEvent(int requestId, boolean checkNetwork, ResponseCallback callback) {
        this.requestId = requestId;
        this.checkNetwork = checkNetwork;
        this.callback = callback;
    }
    public ApiEvent(String param, int requestId, boolean checkNetwork, ResponseCallback callback) {
        this.requestId = requestId;
        this.checkNetwork = checkNetwork;
        this.callback = callback;
        this.param=param;
    }

    public String getParam() {
        return param;
    }

    public int getRequestId() {
        return requestId;
    }

    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public ResponseCallback getCallback() {
        return callback;
    }
}
