/*
 * Reports whether a URL answers an HTTPS request with status 200 within a 3-second connect
 * timeout. Any exception yields false, including a non-HTTPS URL failing the cast.
 */
package cn.renveto.lib.utils;

import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetUtils {
    public static boolean isAvailable(String path) {
        HttpsURLConnection con = null;
        try {
            URL url = new URL(path);
            con = (HttpsURLConnection) url.openConnection();
            con.setConnectTimeout(3000);
            return con.getResponseCode() == HttpsURLConnection.HTTP_OK;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (Exception e) {
        }finally {
            try {
                // con is still null when the URL could not be parsed or opened, and the exception
                // raised here is then ignored.
                con.disconnect();
            }catch (Exception e){
                //ignore
            }
        }
        return false;
    }

    public static boolean isAvailable() {
        return isAvailable("https://www.baidu.com");
    }
}
