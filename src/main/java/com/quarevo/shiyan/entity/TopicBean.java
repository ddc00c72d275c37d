/*
 * Serializable, as OptionBean is, so a topic and its options can be put into an Intent or Bundle
 * extra; fields are only read through getters.
 */
package com.quarevo.shiyan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One quiz topic with its optional image and its options.
 */
public class TopicBean implements Serializable {

    private String title;
    private int imgCnt;
    private String imgItem;
    private List<OptionBean> optionList;

    public String getTitle() {
        return title;
    }

    public int getImgCnt() {
        return imgCnt;
    }

    public String getImgItem() {
        return imgItem;
    }

    public List<OptionBean> getOptionList() {
        return optionList;
    }
}
