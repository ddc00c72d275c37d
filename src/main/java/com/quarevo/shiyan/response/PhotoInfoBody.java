package com.quarevo.shiyan.response;

/**
 * Photo of a mood row: its URL and the size it is shown at.
 */
public class PhotoInfoBody {

    private String url;
    private Integer showWidth;
    private Integer showHeight;

    public String getUrl() {
        return url;
    }

    public Integer getShowWidth() {
        return showWidth;
    }

    public Integer getShowHeight() {
        return showHeight;
    }
}
