/*
 * Sends asynchronous HTTP requests through one shared OkHttpClient: plain GET, form POST, JSON
 * POST, multipart file upload, and a GET with an Authorization header. Each method first runs the
 * url through parse(). A url that cannot be parsed never reaches the network; instead the caller's
 * callback.onFailure is run on OkHttp's executor, just as it would be for a failed request.
 * Otherwise the built request is enqueued and the result arrives later in the same callback.
 */
package com.example.Util;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求工具类（OkHttp 异步请求）
 * 回调在 OkHttp 的线程上执行，调用方自己用 Handler 切回主线程。
 */
public class OkHttpJson {

    //全局共用一个 client
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * RequestBody.create encodes the string with this charset, so JSON bodies are sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    //物流查询接口要求的请求头
    private static final String LOGISTICS_HEADER = "Authorization";
    /**
     * doHeaderGet sends this value exactly as written in the Authorization header.
     */
    private static final String LOGISTICS_APPCODE = "APPCODE ulifeshop";

    /**
     * GET 请求，参数已拼在 url 里
     */
    public static void doGet(String url, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            // parse has already scheduled onFailure, so returning is all that is needed here.
            return;
        }
        Request request = new Request.Builder().url(httpUrl).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 表单 POST，值为 null 时按空字符串发送
     */
    public static void doPost(String url, Map<String, String> params, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are skipped; the other entries are added in the map's
                // iteration order.
                if (entry.getKey() == null) {
                    continue;
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                form.add(entry.getKey(), value);
            }
        }
        Request request = new Request.Builder().url(httpUrl).post(form.build()).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * JSON POST，body 是调用方用 Gson 生成的字符串
     */
    public static void doPost2(String url, String jsonBody, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        // A null body is sent as an empty JSON body rather than throwing.
        RequestBody body = RequestBody.create(JSON, jsonBody == null ? "" : jsonBody);
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 上传图片：把 paths 里第 index 张以 multipart 表单字段 "file" 上传
     */
    public static void doPhotoPost(String url, ArrayList<String> paths, int index, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        // index must be valid for paths, or get throws before any request is made.
        File file = new File(paths.get(index));
        // Guessed from the file extension, for example "a.jpg" gives image/jpeg; unknown
        // extensions fall back to octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            type = "application/octet-stream";
        }
        // The file is read when the request is sent, not here, so it must still exist then.
        RequestBody fileBody = RequestBody.create(MediaType.parse(type), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 物流查询：GET 并带上接口要求的请求头
     */
    public static void doHeaderGet(String url, Callback callback) {
        HttpUrl httpUrl = parse(url, callback);
        if (httpUrl == null) {
            return;
        }
        Request request = new Request.Builder()
                .url(httpUrl)
                .addHeader(LOGISTICS_HEADER, LOGISTICS_APPCODE)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 解析 url；解析不了（url 来自服务器数据）时走 onFailure，不抛异常
     */
    private static HttpUrl parse(final String url, final Callback callback) {
        // HttpUrl.parse returns null for malformed or non-http(s) urls; surrounding whitespace is
        // trimmed first.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url.trim());
        if (httpUrl != null) {
            return httpUrl;
        }
        //一个不会执行的 Call，只用来交给 onFailure
        final Call call = client.newCall(new Request.Builder().url("http://localhost/").build());
        // Cancelled at once and never enqueued, so the placeholder request is never sent.
        call.cancel();
        //和正常请求一样，在 OkHttp 的线程上回调
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                // The callback receives the placeholder call, so call.request() there does not
                // show the caller's url; the url is only in the exception message.
                callback.onFailure(call, new IOException("Bad url: " + url));
            }
        });
        return null;
    }
}
