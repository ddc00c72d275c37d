package com.quarevo.shiyan.http;

/**
 * Envelope with a numeric code, shaped like api.ApiResponse but with a typed data field. Code 1
 * means success.
 */
public class HttpResultV2<T> {

    private int code;
    private String msg;
    private T data;
}
