/*
 * OkHttp interceptor that adds HTTP Basic authentication to every request passing through the
 * chain it is installed on.
 */
package com.lorvevik.playoneplus.utils;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

public class BasicAuthInterceptor implements Interceptor {

    private final String credentials;

    /**
     * The header value is built once here and reused for each request.
     */
    public BasicAuthInterceptor(String user, String password) {
        // Codifica as credenciais para o formato Base64
        credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Adiciona o cabeçalho Authorization
        return chain.proceed(chain.request().newBuilder()
                .header("Authorization", credentials)
                .build());
    }
}
