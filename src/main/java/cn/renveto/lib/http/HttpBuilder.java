/*
 * Builds a Retrofit service proxy on top of an OkHttp client. The constructor sets the base URL
 * and 10-second connect, read and write timeouts. The chained setters either add interceptors to
 * the client builder straight away or store pinning and TLS settings for later. build(Class)
 * applies the stored settings, runs the two protected hooks so a subclass can adjust the OkHttp
 * and Retrofit builders last, attaches the RxJava2 call adapter and Gson converter, and then
 * creates the service.
 */
package cn.renveto.lib.http;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ALL")
public class HttpBuilder {

    private OkHttpClient.Builder clientBuilder;
    private Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    private CertificatePinner pinner;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;

    private boolean isHttps;

    public HttpBuilder(String baseUrl) {
        retrofitBuilder.baseUrl(baseUrl);
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);

        isHttps = !TextUtils.isEmpty(baseUrl) && baseUrl.toLowerCase().startsWith("https://");

    }

    public HttpBuilder addInterceptor(Interceptor interceptor) {
        if (null != interceptor) {
            this.clientBuilder.addInterceptor(interceptor);
        }
        return this;
    }

    public HttpBuilder addNetworkInterceptor(Interceptor interceptor) {
        if (null != interceptor) {
            this.clientBuilder.addNetworkInterceptor(interceptor);
        }
        return this;
    }

    public HttpBuilder certificatePinner(CertificatePinner pinner) {
        this.pinner = pinner;
        return this;
    }

    public HttpBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        this.sslSocketFactory = sslSocketFactory;
        this.trustManager = trustManager;
        return this;
    }

    /**
     * Leaves the trust manager null, so build falls to the single-argument OkHttp overload.
     */
    public HttpBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
        sslSocketFactory(sslSocketFactory, null);
        return this;
    }

    protected OkHttpClient.Builder beforeClientBuild(OkHttpClient.Builder clientBuilder) {
        return clientBuilder;
    }

    protected Retrofit.Builder beforeBuild(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder;
    }

    public <T> T build(Class<T> service) {
        if (null != pinner) {
            this.clientBuilder.certificatePinner(pinner);
        }
        // TLS settings are chosen in this order: a factory with a manager, then a factory alone,
        // then the SSLFactory.DEFAULT pair, which is used only for an https base URL. A trust
        // manager given without a factory is ignored.
        if (null != sslSocketFactory && null != trustManager) {
            this.clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        } else if (null != sslSocketFactory) {
            this.clientBuilder.sslSocketFactory(sslSocketFactory);
        } else if (isHttps) {
            this.clientBuilder.sslSocketFactory(SSLFactory.DEFAULT.getFactory(), SSLFactory.DEFAULT.getManager());
        }

        // The hook gets the builder after pinning and TLS are applied, so anything it changes
        // overrides them.
        clientBuilder = beforeClientBuild(clientBuilder);
        this.retrofitBuilder.client(clientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder = beforeBuild(retrofitBuilder);
        return retrofitBuilder.build().create(service);
    }

}
