package com.quarevo.shiyan.api;

import com.google.gson.JsonObject;

/**
 * Reply envelope of the calls made through OkHttpUtils: {"code": 1, "msg": "...", "data": {...}}.
 * Code 1 means success.
 */
public class ApiResponse {

    private int code;
    private String msg;
    private JsonObject data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonObject getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
