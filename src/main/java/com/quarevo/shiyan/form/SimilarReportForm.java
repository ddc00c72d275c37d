/*
 * Serializable result of a similarity match: original and result head images, the matched person's
 * nickname, the similarity value and a type. All five fields are Strings, so the similarity is
 * held as text and nothing here parses or checks it.
 */
package com.quarevo.shiyan.form;

import java.io.Serializable;

public class SimilarReportForm implements Serializable {

    private String originHead;//原样本
    private String resultHead;//结果样本
    private String name;//相似人的昵称
    private String similarVal;//相似度
    /**
     * Carries no comment, and nothing in this class limits its values.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginHead() {
        return originHead;
    }

    public void setOriginHead(String originHead) {
        this.originHead = originHead;
    }

    public String getResultHead() {
        return resultHead;
    }

    public void setResultHead(String resultHead) {
        this.resultHead = resultHead;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimilarVal() {
        return similarVal;
    }

    public void setSimilarVal(String similarVal) {
        this.similarVal = similarVal;
    }
}
