package com.quarevo.shiyan.http;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope of the Retrofit calls: {"code": "1", "msg": "...", "data": ...}. The code is
 * kept as a String; "1" means success.
 */
public class HttpResult<T> {

    private String code;
    @SerializedName(value = "msg", alternate = {"message"})
    private String message;
    private T data;

    public boolean isSuccess() {
        return "1".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
