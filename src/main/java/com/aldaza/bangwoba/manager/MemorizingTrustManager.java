/*
 * Trust manager that XmppManager installs for TLS. Server chains go to check, which falls back to
 * a per-host pinned leaf certificate. The hostname-verifier wrapper accepts the same pinned leaf
 * when the normal name check fails. Client-chain checks and accepted issuers come straight from
 * the system manager.
 */
package com.aldaza.bangwoba.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 先认系统信任的证书; 系统不认时记下每个主机第一次出示的证书 (存在应用私有的设置里),
 * 以后只认这一张, 换了别的就拒绝.
 */
public class MemorizingTrustManager extends X509ExtendedTrustManager {
    private SharedPreferences memorized;
    private X509TrustManager system;

    public MemorizingTrustManager(Context context) {
        // Pins are keyed by host name, and each value is the Base64 of the leaf certificate's DER
        // bytes.
        memorized = context.getApplicationContext().getSharedPreferences("certificates", Context.MODE_PRIVATE);
        try {
            // A null KeyStore loads the platform's default trust anchors. The first manager the
            // factory returns is used, and any failure here stops construction with
            // IllegalStateException.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            system = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //被包的校验通过, 或者是这个主机记下的证书
    public HostnameVerifier wrapHostnameVerifier(final HostnameVerifier verifier) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                try {
                    // This short-circuits: the stored pin is compared only when the wrapped
                    // verifier rejects the name.
                    return verifier.verify(host, session)
                            || encode((X509Certificate) session.getPeerCertificates()[0]).equals(memorized.getString(host, null));
                } catch (SSLPeerUnverifiedException e) {
                    return false;
                }
            }
        };
    }

    /**
     * Synchronized so that two handshakes can't race on reading and writing the same host's pin.
     * Example: on the first visit to host h with a self-signed leaf X, the system check fails and
     * there is no pin, so X is stored and accepted. If h later shows leaf Y, the pin is X, so the
     * system's exception is rethrown.
     */
    private synchronized void check(X509Certificate[] chain, String authType, String host) throws CertificateException {
        try {
            system.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            String saved = host == null ? null : memorized.getString(host, null);
            // Without a host nothing can be pinned, so only the system result counts.
            if (host == null || (saved != null && !saved.equals(encode(chain[0])))) {
                throw e;
            }
            // commit writes synchronously, so the pin exists before the handshake continues.
            memorized.edit().putString(host, encode(chain[0])).commit();
        }
    }

    private static String encode(X509Certificate certificate) {
        try {
            return Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        } catch (CertificateException e) {
            return "";
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        // The host comes from the in-progress handshake session; a socket that is not an SSLSocket
        // gives no host.
        check(chain, authType, socket instanceof SSLSocket ? ((SSLSocket) socket).getHandshakeSession().getPeerHost() : null);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        check(chain, authType, engine == null ? null : engine.getPeerHost());
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With no socket or engine there is no host, so this variant relies on the system check
        // alone.
        check(chain, authType, null);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
    }
}
