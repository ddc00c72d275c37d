package com.quarevo.shiyan.util;

import com.google.gson.JsonObject;
import com.quarevo.shiyan.http.ServerInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One-shot HTTP request: builder(), then url, params and headers, a method (get, post or
 * postFile), then async, sync or syncFile. Parameters go into the query string.
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    /**
     * What sync() returns when no usable reply came, shaped like api.ApiResponse.
     */
    private static final String ERROR_JSON = "{\"code\":-1,\"msg\":\"网络异常\"}";

    private static final OkHttpClient CLIENT = createClient();

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Request.Builder requestBuilder = new Request.Builder();

    public interface ICallBack {
        void onSuccessful(Call call, String data);

        void onFailure(Call call, String errorMsg);
    }

    private OkHttpUtils() {
    }

    private static OkHttpClient createClient() {
        // Callers often make blocking calls in the callback thread (upload, then recognition), and
        // a call holds its dispatcher slot until its callback returns, so the usual limit of 5
        // calls per host would soon stall every later call.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(256);
        dispatcher.setMaxRequestsPerHost(256);
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .addInterceptor(new ServerInterceptor())
                .build();
    }

    public static OkHttpUtils builder() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpUtils addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * A null value is skipped.
     */
    public OkHttpUtils addHeader(String key, String value) {
        if (value != null) {
            requestBuilder.addHeader(key, value);
        }
        return this;
    }

    public OkHttpUtils get() {
        requestBuilder.get();
        return this;
    }

    /**
     * JSON body.
     */
    public OkHttpUtils post(String json) {
        requestBuilder.post(RequestBody.create(json, JSON));
        return this;
    }

    /**
     * OSS PostObject upload of the file as dir + objectName, signed with the signature reply
     * (dir, policy, accessid, signature).
     */
    public OkHttpUtils postFile(String objectName, File file, JsonObject ossSignature) {
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", objectName)
                .addFormDataPart("key", ossSignature.get("dir").getAsString() + objectName)
                .addFormDataPart("policy", ossSignature.get("policy").getAsString())
                .addFormDataPart("OSSAccessKeyId", ossSignature.get("accessid").getAsString())
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("signature", ossSignature.get("signature").getAsString())
                .addFormDataPart("file", file.getName(), RequestBody.create(file, OCTET_STREAM))
                .build();
        requestBuilder.post(body);
        return this;
    }

    /**
     * Both callbacks run on the OkHttp thread. A reply other than 2xx counts as a failure.
     */
    public void async(ICallBack callBack) {
        CLIENT.newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String data;
                int code;
                try (ResponseBody body = response.body()) {
                    code = response.code();
                    data = body == null ? "" : body.string();
                } catch (IOException e) {
                    callBack.onFailure(call, e.toString());
                    return;
                }
                if (response.isSuccessful()) {
                    callBack.onSuccessful(call, data);
                } else {
                    callBack.onFailure(call, "HTTP " + code);
                }
            }
        });
    }

    /**
     * Blocks for the reply body. Without a usable reply (bad URL, network error, not 2xx, empty
     * body) it returns {"code":-1,"msg":"网络异常"}.
     */
    public String sync() {
        try (Response response = CLIENT.newCall(buildRequest()).execute()) {
            ResponseBody body = response.body();
            String data = body == null ? "" : body.string();
            if (!response.isSuccessful() || data.isEmpty()) {
                return ERROR_JSON;
            }
            return data;
        } catch (IOException | IllegalArgumentException e) {
            return ERROR_JSON;
        }
    }

    /**
     * Blocks for the reply and returns its HTTP status, or -1 on a bad URL or a network error.
     */
    public int syncFile() {
        try (Response response = CLIENT.newCall(buildRequest()).execute()) {
            return response.code();
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }

    private Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return requestBuilder.url(urlBuilder.build()).build();
    }
}
