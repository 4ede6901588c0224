/*
 * Runs requests off the main thread and delivers their results on it, using EventBus as the
 * channel both ways. A post method wraps a request id and callback in an ApiEvent. The async
 * subscriber checks connectivity, calls the callback's parseResponse on a background thread and
 * maps the outcome to a result code, then posts an ApiResponse. The main-thread subscriber routes
 * that response to onSuccess or onFailure. The instance registers itself with the default bus in
 * its constructor, so getInstance must be called before any request is posted, or no subscriber
 * receives the events.
 */
package com.albetec.travel.net.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RequestDispatcher {

    private static RequestDispatcher instance;
    private final String TAG = RequestDispatcher.class.getSimpleName();
    private Context context;

    private RequestDispatcher(Context context) {
        // The context is used only for the connectivity check.
        this.context = context;

        // Subscribing in the constructor attaches both handlers below to the default bus as soon
        // as the instance exists.
        EventBus.getDefault().register(this);
    }

    public static RequestDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                if (instance == null) {
                    instance = new RequestDispatcher(context);
                }
            }
        }

        return instance;
    }

    public void post(int requestId, ResponseCallback callback) {
        // Requests sent through post always ask for a connectivity check first.
        postEvent(requestId, true, callback);
    }

    public void postWithParam(String param, int requestId, ResponseCallback callback) {
        // Ids of zero or below are dropped without any callback, and requests with a parameter
        // skip the network check.
        if (requestId > 0) {
            EventBus.getDefault().post(new ApiEvent(param, requestId, false, callback));
        }
    }

    public void postEvent(int requestId, boolean checkNetwork, ResponseCallback callback) {
        if (requestId > 0) {
            EventBus.getDefault().post(new ApiEvent(requestId, checkNetwork, callback));
        }
    }

    /**
     * ASYNC mode runs each event on a thread from EventBus's pool, so parseResponse can block on
     * network I/O without freezing the UI.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ApiEvent event) {
        ApiResponse response = new ApiResponse(event.getRequestId(), event.isCheckNetwork(), event.getCallback());
        try {
            // When the check is on and no active network is connected or connecting, the callback
            // is not asked to parse and -400 is reported.
            if (!isNetworkAvailable(context, event.isCheckNetwork())) {
                response.setResultCode(-400);
            } else {
                response.setResult(event.getCallback().parseResponse(event.getRequestId(), event.getParam()));
                response.setResultCode(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception itself becomes the result passed to onFailure.
            response.setResult(e);
            if (e instanceof ConnectException) {
                response.setResultCode(-200);
            } else if (e instanceof SocketTimeoutException) {
                response.setResultCode(-300);
            } else {
                response.setResultCode(-999);
            }
        }

        // The response is posted rather than handed to the callback here, so the MAIN subscriber
        // receives it and the callbacks run on the UI thread.
        EventBus.getDefault().post(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApiResponse response) {
        // Any code outside the five known ones, such as the unset 0, calls no callback.
        switch (response.getResultCode()) {
            case -400:
            case -200:
            case -300:
            case -999:
                response.getCallback().onFailure(response.getRequestId(), response.getResultCode(), response.getResult());
                break;
            case 200:
                response.getCallback().onSuccess(response.getRequestId(), response.getResult());
                break;
            default:
                break;
        }
    }

    public boolean isNetworkAvailable(Context context, boolean checkNetwork) {
        boolean result = true;
        // When the check is off, or the context is null, the network counts as available.
        if (checkNetwork && context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that gives false.
            NetworkInfo info = manager.getActiveNetworkInfo();
            result = info != null && info.isConnectedOrConnecting();
        }

        return result;
    }
}
