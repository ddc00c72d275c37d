package com.quarevo.shiyan.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One page of the mood feed. Rows stay JSON objects; their viewType decides how each is shown.
 */
public class RecommendRefreshBody {

    private List<JsonObject> list;

    public List<JsonObject> getList() {
        return list;
    }
}
