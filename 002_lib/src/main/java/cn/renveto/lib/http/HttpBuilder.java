package cn.renveto.lib.http;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Collects Retrofit and OkHttp settings and creates a service interface. Every client gets
 * 10-second connect, read and write timeouts.
 */
public class HttpBuilder {

    private Retrofit.Builder retrofitBuilder;
    private OkHttpClient.Builder clientBuilder;
    private CertificatePinner pinner;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    public HttpBuilder(String baseUrl) {
        retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
    }

    public HttpBuilder addInterceptor(Interceptor interceptor) {
        // A null interceptor is skipped rather than added, so optional ones can be passed straight
        // through.
        if (null != interceptor) {
            clientBuilder.addInterceptor(interceptor);
        }
        return this;
    }

    public HttpBuilder addNetworkInterceptor(Interceptor interceptor) {
        if (null != interceptor) {
            clientBuilder.addNetworkInterceptor(interceptor);
        }
        return this;
    }

    public HttpBuilder certificatePinner(CertificatePinner pinner) {
        this.pinner = pinner;
        return this;
    }

    /**
     * These settings are only stored here. They reach the client when build() runs.
     */
    public HttpBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        this.sslSocketFactory = sslSocketFactory;
        this.trustManager = trustManager;
        return this;
    }

    /**
     * With no trust manager, build() uses OkHttp's single-argument sslSocketFactory overload.
     */
    public HttpBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
        return sslSocketFactory(sslSocketFactory, null);
    }

    /**
     * Subclass hook. It runs after pinning and TLS are applied, and the builder it returns is the
     * one that gets built.
     */
    protected OkHttpClient.Builder beforeClientBuild(OkHttpClient.Builder clientBuilder) {
        return clientBuilder;
    }

    protected Retrofit.Builder beforeBuild(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder;
    }

    public <T> T build(Class<T> service) {
        if (null != pinner) {
            clientBuilder.certificatePinner(pinner);
        }
        if (null != sslSocketFactory && null != trustManager) {
            clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        } else if (null != sslSocketFactory) {
            clientBuilder.sslSocketFactory(sslSocketFactory);
        }
        // The hooks run after every setting above, so overrides can replace any of them.
        clientBuilder = beforeClientBuild(clientBuilder);
        retrofitBuilder.client(clientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create());
        retrofitBuilder = beforeBuild(retrofitBuilder);
        return retrofitBuilder.build().create(service);
    }
}
