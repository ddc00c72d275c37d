package com.quarevo.shiyan.entity;

/**
 * One quiz category tab: the label is the tab title, the value is the category id its page loads.
 */
public class CategoryBean {

    private String label;
    private int value;

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
