/*
 * Builds one lazily created Retrofit ApiService whose OkHttp client logs each request, adds the
 * common headers from HttpHeaderUtils and converts some non-200 JSON responses into ApiException
 * before Retrofit sees them. getApiService touches the holder class, whose static initializer runs
 * the private constructor once. The constructor combines the base URL, the RxJava2 call adapter,
 * the custom converter and the client from customOkHttpClient. Each call passes through
 * customInterceptor, then ServerInterceptor, then the Stetho network interceptor, and logging goes
 * through SoutUtils.
 */
package com.quarevo.shiyan.util;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.api.ApiService;
import com.quarevo.shiyan.http.HttpExceptionResult;
import com.quarevo.shiyan.http.HttpHeaderUtils;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.MyGsonConverterFactory;
import com.quarevo.shiyan.http.ServerInterceptor;

import java.nio.charset.Charset;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitUtils {
    private ApiService mApiService;
    /**
     * Runs once, from the holder's static initializer. The "/" is appended because getBaseUrl ends
     * in a path segment with no trailing slash, and Retrofit requires a base URL that ends in "/".
     */
    private RetrofitUtils() {
        mApiService = new Retrofit.Builder()
                .baseUrl(getBaseUrl()+ "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())      //设置使用RxJava2进行适配
                .client(customOkHttpClient())
                .addConverterFactory(MyGsonConverterFactory.create())
                .build().create(ApiService.class);
    }

    public static ApiService getApiService() {
        return getInstance().mApiService;
    }

    private static RetrofitUtils getInstance() {
        return ApiUtilsHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class on its first access in getInstance, so construction is lazy
     * and is guarded by class-initialization locking without explicit synchronization.
     */
    private static class ApiUtilsHolder {
        private static RetrofitUtils INSTANCE = new RetrofitUtils();
    }


    /**
     * customInterceptor is added first, so it is the outermost application interceptor. Its header
     * changes reach ServerInterceptor, and its error check sees the response after
     * ServerInterceptor returns it.
     */
    private static OkHttpClient customOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addNetworkInterceptor(new StethoInterceptor());

        //创建日志拦截器对象
        // Application interceptor: it runs before the Stetho network interceptor, so Stetho sees
        // the rewritten headers.
        builder.addInterceptor(customInterceptor());
        builder.addInterceptor(new ServerInterceptor());
        return builder.build();
    }

    private static Interceptor customInterceptor() {
        return chain -> {
            Request request = chain.request();
            RequestBody requestBody = request.body();
            String requestUrl = request.url().toString();

            SoutUtils.out("请求方式 = "+ request.method() + " 请求URL = " + requestUrl );

            Request newRequest = null;
            // Both branches copy the existing headers and apply customHttpHeader. They differ only
            // in method: any request with a body is resent as POST with that body, and any request
            // without one is resent as GET.
            if (requestBody != null){
                Headers.Builder headerBuilder = new Headers.Builder();
                Headers headerInfo = request.headers();//请求头header
                if (headerInfo != null){
                    headerBuilder = headerInfo.newBuilder();
                }
                HttpHeaderUtils.customHttpHeader(headerBuilder);
                Headers headers = headerBuilder.build();
                SoutUtils.out("请求头信息 = " + HttpHeaderUtils.getHeader(headers));
                newRequest = request.newBuilder().post(requestBody).headers(headers).build();
            }else {
                Headers.Builder headerBuilder = new Headers.Builder();
                Headers headerInfo = request.headers();//请求头header
                if (headerInfo != null){
                    headerBuilder = headerInfo.newBuilder();
                }
                HttpHeaderUtils.customHttpHeader(headerBuilder);
                Headers headers = headerBuilder.build();
                SoutUtils.out("请求头信息 = " + HttpHeaderUtils.getHeader(headers));

                Request.Builder builder = request.newBuilder();
                // Sets the URL again from its own string form, so the target is unchanged.
                builder.get().headers(headers).url(requestUrl);

                newRequest = builder.build();
            }

            Response response = chain.proceed(newRequest);
            //对于异常请求单独处理
            if (response != null) {
                int code = response.code();
                String responseMessage = "";
                String contentType = response.header("Content-Type");
                if (!TextUtils.isEmpty(contentType) && contentType.contains("application/json")) {
                    //对Response进行拷贝
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        BufferedSource source = responseBody.source();
                        // Long.MAX_VALUE asks the source to buffer the whole body. Reading from a
                        // clone leaves the original buffer unconsumed, so the converter can still
                        // read the body later. For example, a 2 KB JSON body is loaded fully, the
                        // clone is drained by readString, and the original 2 KB remain.
                        source.request(Long.MAX_VALUE);
                        Buffer clone = source.getBuffer().clone();//先要克隆
                        responseMessage = clone.readString(Charset.forName("UTF-8"));
                        SoutUtils.out("请求结果\n = " + responseMessage);
                    }
                }

                //http请求处理
                if (code != 200 && !TextUtils.isEmpty(responseMessage) && responseMessage.contains("error") && responseMessage.contains("requestId")){
                    HttpExceptionResult httpExceptionResult = new Gson().fromJson(responseMessage, HttpExceptionResult.class);
                    if (httpExceptionResult != null) {
                        // The response is not returned on this path, so it is closed here to
                        // release its body before the exception propagates.
                        response.close();
                        throw new ApiException(httpExceptionResult.getCode(), httpExceptionResult.getError());
                    }
                }
            }

            return response;
        };
    }

    /**
     * Returns false for null. Otherwise it returns the result's own isSuccess.
     */
    public static boolean checkHttpResult(HttpResult result){
        if (result != null){
            return result.isSuccess();
        }

        return false;
    }

    /**
     * Both check methods return without inspecting the chain, so they reject no certificate.
     * getAcceptedIssuers returns an empty array, and the nested verifier returns true for every
     * host.
     */
    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public static class TrustAllHostnameVerifier implements HostnameVerifier {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        }
    }


    /**
     * Returned without a trailing slash; the constructor appends one.
     */
    public static final String getBaseUrl(){
        return "https://api.sample-service.example/gcapi";
    }

}
