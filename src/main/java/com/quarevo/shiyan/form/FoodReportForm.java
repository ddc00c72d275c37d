/*
 * Set-only request body describing one food photo by its URL, calorie, category and score; all
 * four are strings, so numeric values are passed as text.
 */
package com.quarevo.shiyan.form;

public class FoodReportForm {

    private String picUrl;
    private String calorie;
    private String category;
    private String score;

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
