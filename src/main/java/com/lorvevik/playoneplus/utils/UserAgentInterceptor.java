package com.lorvevik.playoneplus.utils;

import java.io.IOException;

import unnamed.fr1;
import unnamed.wj0;

public class UserAgentInterceptor implements wj0 {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public fr1 intercept(Alpha chain) throws IOException {
        // Every request is rebuilt with the constructor's User-Agent value before being passed on.
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}
