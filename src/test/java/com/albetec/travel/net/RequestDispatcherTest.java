/*
 * Tests RequestDispatcher.postWithParam through a recording ResponseCallback. A successful
 * parseResponse result must reach onSuccess on the main looper. A ConnectException thrown from
 * parsing must reach onFailure with result type -200, and request id 0 must produce no callback at
 * all. The dispatcher's callbacks are delivered only when the test idles Robolectric's main
 * looper, so await alternates short sleeps with idling.
 */
package com.albetec.travel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albetec.travel.net.state.RequestDispatcher;
import com.albetec.travel.net.state.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    /** Records what the dispatcher hands back on the main thread. */
    static class Recorder implements ResponseCallback {
        /**
         * One entry per callback in arrival order, written as text so a whole call can be checked
         * with one equals.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Null makes parseResponse succeed; otherwise this exception is thrown from parsing.
         */
        final Exception failWith;

        Recorder(Exception failWith) {
            this.failWith = failWith;
        }

        @Override
        public Object parseResponse(int requestId, String param) throws Exception {
            if (failWith != null) {
                throw failWith;
            }
            return "parsed:" + param;
        }

        @Override
        public void onSuccess(int requestId, Object result) {
            // The entry records whether the callback ran on the main looper, which the success
            // test expects to be true.
            calls.add("success " + requestId + " " + result + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onFailure(int requestId, int resultType, Object result) {
            calls.add("failure " + requestId + " " + resultType);
        }
    }

    /**
     * Polls for up to 10 s and returns on the first recorded call or at the deadline. It never
     * fails itself, so a timeout shows up in the caller's assertions.
     */
    private static void await(Recorder recorder) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (recorder.calls.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Callbacks posted to the paused main looper only run when it is idled, so each pass
            // drains it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eventRunsAsyncThenCallsBackOnMainThread() throws Exception {
        Recorder recorder = new Recorder(null);
        RequestDispatcher.getInstance(RuntimeEnvironment.getApplication()).postWithParam("{\"a\":1}", 7, recorder);
        await(recorder);
        assertEquals(1, recorder.calls.size());
        assertEquals("success 7 parsed:{\"a\":1} main=true", recorder.calls.get(0));
    }

    @Test
    public void connectionErrorBecomesFailureCode() throws Exception {
        Recorder recorder = new Recorder(new ConnectException("refused"));
        RequestDispatcher.getInstance(RuntimeEnvironment.getApplication()).postWithParam("", 8, recorder);
        await(recorder);
        assertEquals("failure 8 -200", recorder.calls.get(0));

        Recorder none = new Recorder(null);
        RequestDispatcher.getInstance(RuntimeEnvironment.getApplication()).postWithParam("", 0, none);
        // A fixed 100 ms wait and one idle are used here instead of await, which would spend its
        // full 10 s waiting for a call that must never arrive.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("request id 0 is never posted", none.calls.isEmpty());
    }
}
