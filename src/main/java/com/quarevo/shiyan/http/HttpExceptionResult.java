package com.quarevo.shiyan.http;

/**
 * Error body of a non-200 JSON reply that names "error" and "requestId".
 */
public class HttpExceptionResult {

    private String code;
    private String error;
    private String requestId;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
