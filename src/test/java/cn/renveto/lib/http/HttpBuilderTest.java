/*
 * Runs HttpBuilder against a local MockWebServer, building a Retrofit Api whose endpoint returns
 * an RxJava Observable. The recorded request shows which headers reached the wire. The first test
 * checks that interceptors from addInterceptor and from the beforeClientBuild hook both apply, and
 * that a null interceptor does no harm. The second switches the server to TLS with a self-signed
 * certificate and checks that default trust rejects it while a supplied socket factory and trust
 * manager accept it. The After method shuts the server down after each test.
 */
package cn.renveto.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.SSLException;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class HttpBuilderTest {
    public static class User {
        /**
         * Named like the JSON key so the converter fills it from a body such as {"name":"ren"}.
         */
        String name;
    }

    interface Api {
        @GET("user")
        Observable<User> user();
    }

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void httpServiceCallsWithInterceptorsAndHooks() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"ren\"}"));
        // server.url("/") ends in a slash, so the relative "user" path resolves to "/user" as
        // asserted below; the chain includes addInterceptor(null), which must not break the build
        // or the call.
        Api api = new HttpBuilder(server.url("/").toString()) {
            @Override
            protected OkHttpClient.Builder beforeClientBuild(OkHttpClient.Builder builder) {
                return builder.addInterceptor(chain -> chain.proceed(
                        chain.request().newBuilder().header("Hook", "client").build()));
            }
        }.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("App", "1").build()))
                .addInterceptor(null)
                .build(Api.class);

        assertEquals("ren", api.user().blockingFirst().name);
        okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
        assertEquals("/user", request.getPath());
        assertEquals("1", request.getHeader("App"));
        assertEquals("client", request.getHeader("Hook"));
    }

    @Test
    public void httpsUsesDefaultTrustUnlessAFactoryIsSet() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        // The certificate names localhost, so only trust, not the host name, decides the
        // handshake; false turns off proxy tunnelling.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse().setBody("{\"name\":\"tls\"}"));
        String url = server.url("/").toString();
        assertTrue(url.startsWith("https://"));

        // blockingFirst wraps the checked SSLException in a RuntimeException, so the cause
        // identifies a handshake failure; the AssertionError is an Error and is not caught by this
        // block.
        try {
            new HttpBuilder(url).build(Api.class).user().blockingFirst();
            throw new AssertionError("an untrusted certificate was accepted");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SSLException);
        }

        HandshakeCertificates trusted = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        // Trusting exactly the server's certificate through the builder lets the same URL succeed.
        Api api = new HttpBuilder(url).sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build(Api.class);
        assertEquals("tls", api.user().blockingFirst().name);
    }
}
