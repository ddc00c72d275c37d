/*
 * Plain holder for an age report: the original and result sample URLs plus an age. Here age is a
 * long, whereas BeautyInfo uses an int, and it defaults to 0.
 */
package com.quarevo.shiyan.form;

public class AgeReportForm {

    private String originUrl;//原样本
    private String resultUrl;//结果样本
    private long age;//年龄

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }
}
