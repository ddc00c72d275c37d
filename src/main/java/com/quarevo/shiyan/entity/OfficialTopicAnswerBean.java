/*
 * Serializable holder for one official answer: a tag, an optional image URL, optional text, and
 * isStandard and hasAnalysis flags. The flags are boxed Integers, so unlike PaperBean's int flags
 * they start out null, and callers must check for null before unboxing.
 */
package com.quarevo.shiyan.entity;

import java.io.Serializable;

public class OfficialTopicAnswerBean implements Serializable {

    private Integer isStandard;
    private String tag;//答案标签说明
    private String answerUrl;//回答的图片，可空
    private String answerDesc;//回答的文字，可空
    private Integer hasAnalysis;//解析文字，可空：0->不显示，1->显示

    public Integer getIsStandard() {
        return isStandard;
    }

    public void setIsStandard(Integer isStandard) {
        this.isStandard = isStandard;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public String getAnswerDesc() {
        return answerDesc;
    }

    public void setAnswerDesc(String answerDesc) {
        this.answerDesc = answerDesc;
    }

    public Integer getHasAnalysis() {
        return hasAnalysis;
    }

    public void setHasAnalysis(Integer hasAnalysis) {
        this.hasAnalysis = hasAnalysis;
    }
}
