/*
 * Read-only holder of one topic's analysis: it has getters but no setters, so its fields can only
 * be filled reflectively, as a JSON parser does.
 */
package com.quarevo.shiyan.entity;

/**
 * Analysis of one answered topic.
 */
public class OfficialTopicAnalysisBean {

    private String correctAnswer;//正确答案
    private String yourAnswer;//你的答案
    private int imgCnt;//图片数量
    private String imgItem;//图片地址
    private String content;//解析内容

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getYourAnswer() {
        return yourAnswer;
    }

    public int getImgCnt() {
        return imgCnt;
    }

    public String getImgItem() {
        return imgItem;
    }

    public String getContent() {
        return content;
    }
}
