/*
 * Serializable data holder for a recognition result: a gender code, two text fields, and beauty,
 * mood and fortune scores. Each field has a plain getter and setter with no checks. All fields are
 * boxed types, so each is null until set, and a caller unboxing a score must handle that.
 */
package com.quarevo.shiyan.response;

import java.io.Serializable;

/**
 * Serializable lets instances pass through Java object serialization, and every field is itself an
 * Integer or String.
 */
public class AIRecognizeBody implements Serializable {

    /**
     * 性别
     */
    private Integer gender;

    private String recognition;

    private String brief;

    /**
     * 帅/美丽 分数
     */
    private Integer scoreBeauty;

    public String getRecognition() {
        return recognition;
    }

    public void setRecognition(String recognition) {
        this.recognition = recognition;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /**
     * 心情 分数
     */
    private Integer scoreMood;

    public Integer getScoreMood() {
        return scoreMood;
    }

    public void setScoreMood(Integer scoreMood) {
        this.scoreMood = scoreMood;
    }

    public Integer getScoreBeauty() {
        return scoreBeauty;
    }

    public void setScoreBeauty(Integer scoreBeauty) {
        this.scoreBeauty = scoreBeauty;
    }

    public Integer getScoreFortune() {
        return scoreFortune;
    }

    public void setScoreFortune(Integer scoreFortune) {
        this.scoreFortune = scoreFortune;
    }

    /**
     * 运势 分数
     */
    private Integer scoreFortune;


}
