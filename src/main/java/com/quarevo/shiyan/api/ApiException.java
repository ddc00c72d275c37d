/*
 * IOException subtype carrying a code string alongside its message. The three constants name
 * network, parse and timeout cases. The two-argument constructor stores the text both as the
 * exception message and in error.
 */
package com.quarevo.shiyan.api;

import java.io.IOException;

/**
 * 网络请求异常
 */
public class ApiException extends IOException {

    public static final String CODE_NETWORK = "code_network";
    public static final String CODE_DATA_ERROR = "code_data_parse_error";
    public static final String CODE_TIME_OUT = "code_time_out";
    public String code;
    public String error;
    public String requestId;
    public String responseCode;

    /**
     * The message is always the fixed parse-error text.
     */
    public ApiException(String code) {
        this(code, "数据解析出错");
    }

    public ApiException(String code, String error) {
        super(error);
        this.error = error;
        this.code = code;
    }
}
