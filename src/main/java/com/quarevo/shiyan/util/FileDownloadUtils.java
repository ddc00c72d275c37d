package com.quarevo.shiyan.util;

import com.quarevo.shiyan.http.ServerInterceptor;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FileDownloadUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new ServerInterceptor())
            .build();

    private FileDownloadUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * Asynchronous GET; the callback runs on the OkHttp thread and reads the body itself.
     */
    public static void downloadFile(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        CLIENT.newCall(request).enqueue(callback);
    }
}
