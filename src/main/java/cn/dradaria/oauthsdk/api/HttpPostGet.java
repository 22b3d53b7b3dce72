/*
 * Both methods build the URL from NetConfig's domain plus a path, encode params with
 * NetUtils.genParmsString, and share readBody, so every reply is read fully as UTF-8 and the
 * connection always closed. Callers get the body as a string or an exception.
 */
package cn.dradaria.oauthsdk.api;

import cn.dradaria.oauthsdk.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a request to NetConfig.getURLDOMAIN() + path and returns the body of the reply.
 */
public class HttpPostGet {

    public static String doGet(String path, Map<String, String> params) throws Exception {
        // The params go into the query string after "?".
        String url = NetConfig.getURLDOMAIN() + path + "?" + NetUtils.genParmsString(true, params);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return readBody(connection);
    }

    public static String doPost(String path, Map<String, String> params) throws Exception {
        // The body is encoded before the connection opens, so an encoding failure leaves no
        // connection to close.
        byte[] body = NetUtils.genParmsString(true, params).getBytes(NetUtils.mCharset_utf_8);
        HttpURLConnection connection =
                (HttpURLConnection) new URL(NetConfig.getURLDOMAIN() + path).openConnection();
        connection.setRequestMethod("POST");
        // Needed before getOutputStream, which throws on a connection not set for output.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readBody(connection);
    }

    private static String readBody(HttpURLConnection connection) throws Exception {
        try {
            // HttpURLConnection throws IOException here for 4xx and 5xx replies, so an error
            // status reaches the caller as an exception, not as a body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Decodes only after all bytes are collected, so a multibyte character split across
            // two 4096-byte reads still decodes.
            return body.toString(NetUtils.mCharset_utf_8);
        } finally {
            connection.disconnect();
        }
    }
}
