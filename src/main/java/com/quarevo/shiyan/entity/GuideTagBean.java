package com.quarevo.shiyan.entity;

import java.util.List;

/**
 * A named group of selectable tags.
 */
public class GuideTagBean {

    private String cateName;
    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }
}
