package com.quarevo.shiyan.api;

public class ApiConfig {
    /**
     * Root address of the gcapi service. The name is spelled BASE_URl, with a lowercase final
     * letter.
     */
    public static final String BASE_URl = "https://api.sample-host.example/gcapi";
}
