/*
 * Wraps the platform TLS socket factory built from a "TLS" SSLContext. That context's only trust
 * manager comes from the default TrustManagerFactory set up with no KeyStore, so the platform's
 * default trust store decides which certificates are accepted. Every createSocket overload
 * delegates to the wrapped factory and then passes the result through enableTLSOnSocket, which
 * sets the enabled protocol list on SSL sockets. getTrustManager returns the same trust manager
 * the context was built with, so a caller can pass both together.
 */
package com.lorvevik.playoneplus.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TLSSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory internalSSLSocketFactory;
    private X509TrustManager trustManager;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // The first entry is cast to X509TrustManager and kept, so getTrustManager returns exactly
        // the manager the SSLContext uses.
        this.trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom lets the
        // provider pick its default source.
        context.init(null, new TrustManager[]{this.trustManager}, null);
        this.internalSSLSocketFactory = context.getSocketFactory();
    }

    private Socket enableTLSOnSocket(Socket socket) {
        // Non-SSL sockets pass through unchanged. For SSL sockets, this list replaces whatever the
        // provider enabled by default, and setEnabledProtocols throws IllegalArgumentException if
        // the provider does not support one of the names.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    public Socket createSocket() throws IOException {
        // The socket is not connected yet, so its protocols are set before the caller connects it.
        return enableTLSOnSocket(this.internalSSLSocketFactory.createSocket());
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing connected socket s. autoClose decides whether closing the
        // TLS socket also closes s.
        return enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(s, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(this.internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    public String[] getDefaultCipherSuites() {
        return this.internalSSLSocketFactory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.internalSSLSocketFactory.getSupportedCipherSuites();
    }

    public X509TrustManager getTrustManager() {
        return this.trustManager;
    }
}
