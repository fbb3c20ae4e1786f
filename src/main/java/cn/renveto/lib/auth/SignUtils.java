/*
 * Reads an app's signing certificate and reduces its bytes to a colon-separated hex digest. The
 * certificate comes either from an installed package through PackageManager or from an APK file
 * through its JAR signature. Each lookup returns null on failure, and digest turns that or any
 * other error into an empty string, so callers see "" rather than an exception. The overloads
 * without a type use MD5.
 */
package cn.renveto.lib.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import cn.renveto.lib.utils.ByteUtils;
import cn.renveto.lib.utils.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignUtils {

    public static final String TYPE_MD5 = "MD5";     // 消息摘要
    public static final String TYPE_SHA1 = "SHA1";  // 安全散列算法

    public static final String TYPE_SHA256 = "SHA256"; // SHA（安全散列算法）的256位版本

    /**
     * Hashes with the named MessageDigest algorithm and formats the result through ByteUtils.toHex
     * with ':' between bytes. An unknown algorithm name or null data is caught and gives "".
     */
    private static String digest(byte[] data, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return ByteUtils.toHex(digest.digest(data), ":");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] getSignature(Context ctx, String pkgName) {

        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = packageInfo.signingInfo;
            Signature[] signs = signingInfo.getApkContentsSigners();
            // Takes only the first current signer; any exception, such as an unknown package,
            // gives null.
            return signs[0].toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] getSignature(Context ctx) {
        return getSignature(ctx, ctx.getPackageName());
    }

    public static String getSignatureDigest(Context ctx, String pkgName, String type) {
        return digest(getSignature(ctx, pkgName), type);
    }

    public static String getSignatureDigest(Context ctx, String type) {
        return digest(getSignature(ctx), type);
    }

    public static String getSignatureDigest(Context ctx) {
        return digest(getSignature(ctx), TYPE_MD5);
    }

    /**
     * 加载证书
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je) {
        InputStream is = null;
        try {
            byte[] readBuffer = new byte[8192];

            is = jarFile.getInputStream(je);
            // The entry must be read to its end, because JarEntry.getCertificates returns the
            // verified certificates only after the entry's data has been fully read.
            while (is.read(readBuffer) != -1) {
                // Read
            }
            return je.getCertificates();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(is);
        }
        return null;
    }

    public static byte[] getSignature(File apkFile) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFile);

            // Get the AndroidManifest.xml
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            // Read in the AndroidManifest.xml's certificates
            Certificate[] certs = loadCertificates(jarFile, je);
            // Returns the first certificate of the manifest entry in encoded form; an entry with
            // no certificates gives null.
            return (null != certs) ? certs[0].getEncoded() : null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(jarFile);
        }

        return null;
    }

    public static String getSignatureDigest(File apkFile, String type) {
        return digest(getSignature(apkFile), type);
    }

    public static String getSignatureDigest(File apkFile) {
        return digest(getSignature(apkFile), TYPE_MD5);
    }
}
