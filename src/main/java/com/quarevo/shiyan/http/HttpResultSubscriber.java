/*
 * Base observer for Retrofit/RxJava calls that reduces every result to onSuccess or onFailure.
 * onError maps the throwable to an ApiException and passes it on, so subclasses deal with a single
 * error type. onNext forwards each value, and onComplete does nothing.
 */
package com.quarevo.shiyan.http;

import com.quarevo.shiyan.api.ApiException;

import io.reactivex.observers.DefaultObserver;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * @FullName com.quarevo.shiyan.http.HttpResultSubscriber
 * @Description: Retrofit2结果订阅管理
 */
public abstract class HttpResultSubscriber<T> extends DefaultObserver<T> {
    @Override
    public void onError(Throwable e) {
        // The fallback code for any throwable not matched below, e.g. a parse failure.
        ApiException apiException = new ApiException(ApiException.CODE_DATA_ERROR);

        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            // The HTTP status is turned into a string code paired with the response message.
            apiException = new ApiException("" + exception.code(), exception.message());
        } else if (e instanceof SocketTimeoutException) {
            apiException = new ApiException(ApiException.CODE_TIME_OUT, "请求超时");
        } else if (e instanceof UnknownHostException) {
            apiException = new ApiException(ApiException.CODE_NETWORK, "请检查网络");
        }  else if (e instanceof ApiException) {
            // An ApiException is passed through as is, keeping its own code and message.
            apiException = (ApiException) e;
        }
        // 调用结果回调
        onFailure(apiException);
        // Printed after the callback, so onFailure runs first.
        e.printStackTrace();
    }

    /**
     * 请求成功，可根据自己的情况来继续判断
     *
     * @param t 结果对象
     */
    @Override
    public void onNext(T t) {
        // Called once per emitted value; with a single-response Retrofit call that means once per
        // request.
        onSuccess(t);
    }

    @Override
    public void onComplete() {
    }

    /**
     * 应用业务错误回调
     *
     * @param error 错误
     */
    public abstract void onFailure(ApiException error);

    /**
     * 请求成功会执行的操作
     *
     * @param t 结果对象
     */
    public abstract void onSuccess(T t);
}
