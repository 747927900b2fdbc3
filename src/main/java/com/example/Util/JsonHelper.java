/*
 * Performs a blocking HTTP GET and returns the response body as a UTF-8 string. Non-200 status
 * codes and all exceptions give an empty string, so callers cannot tell an empty body from a
 * failure.
 */
package com.example.Util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 GET 请求，需在子线程调用
 */
public class JsonHelper {

    public JsonHelper() {
    }

    /**
     * 返回响应内容；请求失败返回 ""
     */
    public static String getHttpJson(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            // Each of connect and read can wait up to 10 seconds before failing.
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Gathers all the bytes first, so a multibyte UTF-8 character split across two
            // 4096-byte reads is still decoded correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The response's declared charset is ignored; the body is always decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("JsonHelper", "getHttpJson: " + url, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
