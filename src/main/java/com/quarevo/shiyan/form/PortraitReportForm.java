/*
 * Pairs two image URLs for a portrait report, the background sample and the original sample, both
 * null until set.
 */
package com.quarevo.shiyan.form;

public class PortraitReportForm {

    private String imageUrl;//背景样本
    private String originUrl;//原样本

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
