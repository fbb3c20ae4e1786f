/*
 * Runs the auth package under Robolectric. One test checks that the AuthManager singleton holds
 * the Application passed to init, reading the field through ReflectUtils. The other two check
 * SignUtils against a certificate made per test. That one HeldCertificate serves both as the
 * installed package's signing certificate and as the signer of a freshly built APK, so every
 * expected byte array and digest comes from its DER encoding. The hex helper builds the expected
 * digest strings for comparison.
 */
package cn.renveto.lib.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import cn.renveto.lib.utils.ReflectUtils;
import jdk.security.jarsigner.JarSigner;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A self-signed certificate with its key pair; JUnit builds a new test instance per test, so
     * each test gets its own key and no expected value depends on a fixed one.
     */
    private final HeldCertificate held = new HeldCertificate.Builder().commonName("signer").build();

    /**
     * Digests data with the named MessageDigest algorithm and writes each byte as two uppercase
     * hex digits, joined by colons; bytes 0x0A, 0xFF give "0A:FF".
     */
    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            // The colon is added only once sb already holds a byte, so the string never starts
            // with a separator.
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void authManagerKeepsTheApplication() throws Throwable {
        AuthManager.getInstance().init(app);
        assertSame(app, ReflectUtils.get(AuthManager.getInstance(), "application"));
    }

    @Test
    public void signatureOfInstalledPackage() throws Exception {
        byte[] cert = held.certificate().getEncoded();
        // Robolectric's mutable package info for the app's own package; swapping in a SigningInfo
        // here is what the SignUtils calls read back through the package manager.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(cert)});

        assertArrayEquals(cert, SignUtils.getSignature(app));
        // The overload with only a context is expected to give the MD5 digest, matching TYPE_MD5
        // used explicitly further down.
        assertEquals(hex("MD5", cert), SignUtils.getSignatureDigest(app));
        assertEquals(hex("SHA-1", cert), SignUtils.getSignatureDigest(app, SignUtils.TYPE_SHA1));
        assertEquals(hex("SHA-256", cert), SignUtils.getSignatureDigest(app, app.getPackageName(), SignUtils.TYPE_SHA256));
        // A missing package has no signature, and its digest is empty.
        assertNull(SignUtils.getSignature(app, "no.such.pkg"));
        assertEquals("", SignUtils.getSignatureDigest(app, "no.such.pkg", SignUtils.TYPE_MD5));
    }

    @Test
    public void signatureOfApkFile() throws Exception {
        // A zip holding only a manifest entry and no signature files, which stands for the
        // unsigned case.
        File unsigned = tmp.newFile("unsigned.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes());
        }
        File signed = tmp.newFile("signed.apk");
        // jarsigner signs with the held private key and embeds a one-element certificate path, so
        // the signature block carries exactly the certificate that getSignature(File) must return.
        JarSigner signer = new JarSigner.Builder(held.keyPair().getPrivate(),
                CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(held.certificate())))
                .build();
        try (ZipFile zip = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(signed)) {
            signer.sign(zip, out);
        }

        byte[] cert = held.certificate().getEncoded();
        assertArrayEquals(cert, SignUtils.getSignature(signed));
        assertEquals(hex("SHA-256", cert), SignUtils.getSignatureDigest(signed, SignUtils.TYPE_SHA256));
        // An unsigned archive behaves like a missing package: a null signature and an empty
        // digest.
        assertNull(SignUtils.getSignature(unsigned));
        assertEquals("", SignUtils.getSignatureDigest(unsigned));
    }
}
