/*
 * Builds an HTTP client for https using the PKCS12 store bundled as a raw resource.
 * getCustomClient loads that store, makes trust managers from it, wraps them in a TLS context and
 * registers this socket factory for https on port 443. Any security or I/O failure along the way
 * returns a plain DefaultHttpClient instead.
 */
package com.quadetor.android.talralio.agriculture.http;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * https的SocketFactory：只信任应用自带的信任库(res/raw/cmpay)中的证书；主机名不校验
 * (服务器地址是IP，这里的主机名校验只比对证书的DNS名和CN)
 */
public class TrustStoreSSLSocketFactory extends SSLSocketFactory {

    /**
     * Private, so instances come only from getCustomClient.
     */
    private TrustStoreSSLSocketFactory(SSLContext context) {
        super(context.getSocketFactory());
        setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
    }

    /**
     * 用本类处理https的DefaultHttpClient；信任库读不出时用默认的DefaultHttpClient
     */
    public static DefaultHttpClient getCustomClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            // Needs MyApplication.onCreate to have run already, since getInstance supplies the
            // resources.
            InputStream in = MyApplication.getInstance().getResources().openRawResource(R.raw.cmpay);
            try {
                trustStore.load(in, "CERT_PASSWORD".toCharArray());
            } finally {
                // The finally block closes the stream whether load succeeds or throws.
                in.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent; a null random source means the
            // default one is used.
            context.init(null, tmf.getTrustManagers(), null);
            SchemeRegistry registry = new SchemeRegistry();
            // Port 443 is used when an https URL gives no port.
            registry.register(new Scheme("https", new TrustStoreSSLSocketFactory(context), 443));
            HttpParams params = new BasicHttpParams();
            // ThreadSafeClientConnManager lets several threads share this client's connections.
            return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        } catch (GeneralSecurityException | IOException e) {
            // After any load or setup error the client uses the library's default scheme registry
            // and trust settings.
            return new DefaultHttpClient();
        }
    }
}
