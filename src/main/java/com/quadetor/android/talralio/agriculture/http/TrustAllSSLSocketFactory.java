package com.quadetor.android.talralio.agriculture.http;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * https的SocketFactory：信任任何证书和主机名
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

    private TrustAllSSLSocketFactory(SSLContext context) {
        super(context.getSocketFactory());
        setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
    }

    /**
     * 用本类处理https的DefaultHttpClient
     */
    public static DefaultHttpClient getCustomClient() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", new TrustAllSSLSocketFactory(context), 443));
            HttpParams params = new BasicHttpParams();
            return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        } catch (GeneralSecurityException e) {
            return new DefaultHttpClient();
        }
    }
}
