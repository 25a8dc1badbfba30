/*
 * OkHttp interceptor that rebuilds each outgoing request with its User-Agent header set to the
 * string given at construction, replacing any existing value, before passing it down the chain.
 */
package com.lorvevik.playoneplus.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}
