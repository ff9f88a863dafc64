/*
 * Checks TLS hostnames in three steps. The name must equal ProximitySettings.serverHost exactly,
 * the session must still be valid, and the platform default verifier, captured at construction,
 * must accept the name. Evaluation stops at the first failing step.
 */
package com.rennetec.library;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Accepts only the configured server host with a valid session.
class ServerHostnameVerifier implements HostnameVerifier {

    final ServerAdapter owner;
    private final HostnameVerifier platformVerifier;

    ServerHostnameVerifier(final ServerAdapter owner) {
        this.owner = owner;
        this.platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean verify(String hostName, SSLSession sslSession) {
        return ((hostName.equals(ProximitySettings.serverHost)) && (sslSession.isValid())
                && platformVerifier.verify(hostName, sslSession));
    }
}
