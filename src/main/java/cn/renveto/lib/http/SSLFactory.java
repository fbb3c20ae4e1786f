/*
 * Builds one TLS socket factory together with the trust manager it uses, and offers that pair as
 * DEFAULT. The constructor loads a TrustManagerFactory with a null key store, takes its first
 * trust manager, and initialises a TLS SSLContext with it. The getters only return the two
 * results.
 */
package cn.renveto.lib.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS socket factory with the trust manager behind it. DEFAULT trusts what the platform trusts.
 */
public class SSLFactory {

    public static final SSLFactory DEFAULT = new SSLFactory();

    private final SSLSocketFactory factory;
    private final X509TrustManager manager;

    private SSLFactory() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            manager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{manager}, null);
            factory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // An unchecked exception lets DEFAULT stay a static final field, so a failure here
            // shows up when the class is initialised.
            throw new IllegalStateException(e);
        }
    }

    public SSLSocketFactory getFactory() {
        return factory;
    }

    public X509TrustManager getManager() {
        return manager;
    }
}
