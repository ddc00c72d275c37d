/*
 * Serializable form for posting a mood: a photo URL with original and shown sizes, the mood text,
 * the recognition text, a gender code and three scores. Fields only store what they are given, and
 * defaults cover the no-photo case: an empty URL and 0 sizes.
 */
package com.quarevo.shiyan.form;

import java.io.Serializable;

public class MoodForm implements Serializable {

    // 图片宽高
    private String photoUrl = "";//没有地址用""
    /**
     * The size fields are boxed and start at 0, but the setters accept null, which the getters
     * then return.
     */
    private Integer photoOriginWidth = 0;
    private Integer photoOriginHeight = 0;
    private Integer photoShowWidth = 0;
    private Integer photoShowHeight = 0;

    // 内容
    private String brief;// 心情内容
    /**
     * brief and recognition start as null, unlike photoUrl.
     */
    private String recognition;// 识别内容

    /**
     * Defaults to 1, the code that BeautyInfo.setGender handles in its male branch.
     */
    private int gender = 1;// 性别
    /**
     * All three scores start at 0, and their setters apply no range check.
     */
    private int scoreBeauty = 0;// 颜值分
    private int scoreMood = 0;// 心情分
    private int scoreFortune = 0;// 运势分

    public Integer getPhotoOriginWidth() {
        return photoOriginWidth;
    }

    public void setPhotoOriginWidth(Integer photoOriginWidth) {
        this.photoOriginWidth = photoOriginWidth;
    }

    public Integer getPhotoOriginHeight() {
        return photoOriginHeight;
    }

    public void setPhotoOriginHeight(Integer photoOriginHeight) {
        this.photoOriginHeight = photoOriginHeight;
    }

    public Integer getPhotoShowWidth() {
        return photoShowWidth;
    }

    public void setPhotoShowWidth(Integer photoShowWidth) {
        this.photoShowWidth = photoShowWidth;
    }

    public Integer getPhotoShowHeight() {
        return photoShowHeight;
    }

    public void setPhotoShowHeight(Integer photoShowHeight) {
        this.photoShowHeight = photoShowHeight;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getRecognition() {
        return recognition;
    }

    public void setRecognition(String recognition) {
        this.recognition = recognition;
    }

    public int getScoreBeauty() {
        return scoreBeauty;
    }

    public void setScoreBeauty(int scoreBeauty) {
        this.scoreBeauty = scoreBeauty;
    }

    public int getScoreMood() {
        return scoreMood;
    }

    public void setScoreMood(int scoreMood) {
        this.scoreMood = scoreMood;
    }

    public int getScoreFortune() {
        return scoreFortune;
    }

    public void setScoreFortune(int scoreFortune) {
        this.scoreFortune = scoreFortune;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
