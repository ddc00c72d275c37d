package com.quarevo.shiyan.util;

import com.quarevo.shiyan.http.ServerInterceptor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new ServerInterceptor())
            .build();

    private FileDownloadUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * Asynchronous GET; the callback runs on the OkHttp thread and reads the body itself. A reply
     * other than 2xx reaches it as a failure, so that no error page is saved as the file.
     */
    public static void downloadFile(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    callback.onResponse(call, response);
                } else {
                    response.close();
                    callback.onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
