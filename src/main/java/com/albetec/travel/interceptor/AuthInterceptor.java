package com.albetec.travel.interceptor;

import a.ab;
import a.ac;
import a.t;
import a.u;
import a.z;

import com.albetec.travel.global.ZHYApplication;

import java.io.IOException;

/**
 * Every call that passes through here has its body read fully into a string and rebuilt before it
 * is returned.
 */
public class AuthInterceptor implements t {
    @Override
    public ab a(t.a_2 chain) throws IOException {
        z originalRequest = chain.a();
        z newRequest = originalRequest;

        // Calls matching one of these three api strings go through unchanged; every other call is
        // rebuilt with a Token entry.
        if (!originalRequest.a().h().contains("api/user/userRegist") &&
                !originalRequest.a().h().contains("api/verificationCode/getVerificationCode") &&
                !originalRequest.a().h().contains("api/article/getAgreement")) {
            // With no current user, mToken stays the empty string rather than null.
            String mToken = "";
            if (ZHYApplication.getCurrentUser() != null) {
                mToken = ZHYApplication.getCurrentUser().getToken();
            }

            newRequest = chain.a().f()
                    .b("Token", mToken)
                    .a();

        }


        ab response = chain.a(newRequest);
        u contentType = response.e().a();
        String bodyString = response.e().d();
        // The body was read into a string, so the response is rebuilt with a new body
        return response.f()
                .a(ac.a(contentType, bodyString))
                .a();
    }
}
