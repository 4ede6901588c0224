package com.albetec.travel.interceptor;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;

import com.albetec.travel.global.ZHYApplication;

import java.io.IOException;

/**
 * Every call that passes through here has its body read fully into a string and rebuilt before it
 * is returned.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request newRequest = originalRequest;

        // Calls matching one of these three api strings go through unchanged; every other call is
        // rebuilt with a Token entry.
        if (!originalRequest.url().toString().contains("api/user/userRegist") &&
                !originalRequest.url().toString().contains("api/verificationCode/getVerificationCode") &&
                !originalRequest.url().toString().contains("api/article/getAgreement")) {
            // With no current user, mToken stays the empty string rather than null.
            String mToken = "";
            if (ZHYApplication.getCurrentUser() != null) {
                mToken = ZHYApplication.getCurrentUser().getToken();
            }

            newRequest = chain.request().newBuilder()
                    .addHeader("Token", mToken)
                    .build();

        }


        Response response = chain.proceed(newRequest);
        MediaType contentType = response.body().contentType();
        String bodyString = response.body().string();
        // The body was read into a string, so the response is rebuilt with a new body
        return response.newBuilder()
                .body(ResponseBody.create(contentType, bodyString))
                .build();
    }
}
