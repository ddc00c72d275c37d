/*
 * Serializable description of one test paper: id, title and brief, image addresses, a participant
 * display string, and int flags and counters with defaults. A new bean reads as having no
 * analysis, not standard, one topic, type 0 and both type ids 0.
 */
package com.quarevo.shiyan.entity;

import java.io.Serializable;

public class PaperBean implements Serializable {

    /**
     * Boxed, so the id stays null until set.
     */
    private Integer id;//试卷ID
    private String title;//试卷标题
    private String brief;//试卷简介
    private String coverImg;//封面地址
    private String bgImg;//背景图片
    private String bgBtn;//按钮背景图
    /**
     * Kept as ready-made display text; nothing here counts or formats it.
     */
    private String showUseCnt;//参与人数显示
    private int hasAnalysis = 0;//是否拥有解析，1：有，0：没有
    private int isStandard = 0;//是否主流答案，1：是，0：不是
    /**
     * Defaults to 1, and the setter stores any value, including 0 or negatives, without checks.
     */
    private int topicNum = 1;//多少道题目
    private int type = 0;//0:普通
    /**
     * typeId and subTypeId both start at 0 and have no link to each other in this class.
     */
    private int typeId = 0;//初始化
    private int subTypeId = 0;//初始化

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBgBtn() {
        return bgBtn;
    }

    public void setBgBtn(String bgBtn) {
        this.bgBtn = bgBtn;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getHasAnalysis() {
        return hasAnalysis;
    }

    public void setHasAnalysis(int hasAnalysis) {
        this.hasAnalysis = hasAnalysis;
    }

    public int getIsStandard() {
        return isStandard;
    }

    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }

    public String getShowUseCnt() {
        return showUseCnt;
    }

    public void setShowUseCnt(String showUseCnt) {
        this.showUseCnt = showUseCnt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getSubTypeId() {
        return subTypeId;
    }

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }
}
