package com.quarevo.shiyan.api;

public class ApiConfig {
    /**
     * Root address of the gcapi service.
     */
    public static final String BASE_URL = "https://api.sample-host.example/gcapi";
}
