/*
 * Holds one face-analysis result as display text: setters that take int codes turn them into
 * Chinese labels, so the getters return words rather than codes. setAge also recomputes fitness.
 * setGender reads both age and beauty and fills gender, beautyKeyword and exceedPercent in one
 * pass. Order matters: call setAge and setBeauty before setGender, or it works from their current
 * values, which start at 0 and select the youngest age band and the lowest beauty band.
 * beautyKeyword, exceedPercent and fitness have no setters of their own.
 */
package com.quarevo.shiyan.entity;

import java.io.Serializable;

/**
 * 美丽信息
 */
public class BeautyInfo implements Serializable {

    //头像url
    private String picUrl;
    //年龄
    private int age;
    //健康状况
    private String fitness = "健康";
    //性别
    private String gender;
    //颜值
    private int beauty;
    //美丽语录
    private String beautyKeyword;
    //超过多少用户
    private int exceedPercent;
    //0不苟言笑，1满面春风
    private String expression;
    //帽子情况
    private String hat;
    //口罩情况
    private String mask;
    //眼镜情况
    private String glass;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getAge() {
        return age;
    }

    /**
     * fitness is derived here and nowhere else after its default: below 30 gives "健康", 30 and
     * above gives "亚健康".
     */
    public void setAge(int age) {
        this.age = age;
        fitness = age < 30 ? "健康" : "亚健康";
    }

    public String getFitness() {
        return fitness;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Code 0 is female and 1 is male. Any other code goes to the last branch with an empty keyword
     * and 0 percent. Bands use <=, so a boundary belongs to the lower band: a female of age 20
     * gets "妹纸" and one of age 21 gets "小姐姐".
     */
    public void setGender(int gender) {
        String tempGender = "";
        String tempBeautyKeyword = "";
        int tempExceedPercent = 0;
        // age and beauty are read from the fields as they stand at this call.
        if (gender == 0) {//女生
            if (age <= 10) {
                tempGender = "萝莉";
            } else if (age <= 20) {
                tempGender = "妹纸";
            } else if (age <= 30) {
                tempGender = "小姐姐";
            } else if (age <= 40) {
                tempGender = "御姐";
            } else if (age <= 60) {
                tempGender = "小阿姨";
            } else if (age <= 70) {
                tempGender = "太后";
            } else {
                tempGender = "老佛爷";
            }
            // These checks run top down and the first match wins. For example, beauty 66 fails
            // <=65 and passes <=70, giving "公主女仆" with 82.
            if (beauty <= 50) {
                tempBeautyKeyword = "女汉子";
                tempExceedPercent = 50;
            } else if (beauty <= 55) {
                tempBeautyKeyword = "傻白甜";
                tempExceedPercent = 56;
            } else if (beauty <= 60) {
                tempBeautyKeyword = "软妹子";
                tempExceedPercent = 63;
            } else if (beauty <= 65) {
                tempBeautyKeyword = "宝藏女孩";
                tempExceedPercent = 75;
            } else if (beauty <= 70) {
                tempBeautyKeyword = "公主女仆";
                tempExceedPercent = 82;
            } else if (beauty <= 80) {
                tempBeautyKeyword = "爱豆";
                tempExceedPercent = 89;
            } else if (beauty <= 85) {
                tempBeautyKeyword = "极品尤物";
                tempExceedPercent = 94;
            } else {
                tempBeautyKeyword = "yyds";
                tempExceedPercent = 98;
            }
        } else if (gender == 1) {//男生
            // The male bands differ from the female ones: ages 51 to 70 all get "知命老爷", and only
            // ages above 70 reach the last band.
            if (age <= 10) {
                tempGender = "小正太";
            } else if (age <= 20) {
                tempGender = "舞象少年";
            } else if (age <= 30) {
                tempGender = "弱冠青年";
            }else if (age <= 40) {
                tempGender = "而立中年";
            }else if (age <= 50) {
                tempGender = "不惑大叔";
            }else if (age <= 70) {
                tempGender = "知命老爷";
            } else {
                tempGender = "年逾古稀";
            }
            // The lowest male band reaches up to 55 and gives 45. Beauty 60 fails <=55 and passes
            // <=60, giving "冷都男" with 59.
            if (beauty <= 55) {
                tempBeautyKeyword = "天然呆";
                tempExceedPercent = 45;
            } else if (beauty <= 60) {
                tempBeautyKeyword = "冷都男";
                tempExceedPercent = 59;
            } else if (beauty <= 65) {
                tempBeautyKeyword = "宝藏男孩";
                tempExceedPercent = 78;
            } else if (beauty <= 70) {
                tempBeautyKeyword = "玉树临风";
                tempExceedPercent = 86;
            } else if (beauty <= 80) {
                tempBeautyKeyword = "颜如冠玉";
                tempExceedPercent = 92;
            } else if (beauty <= 85) {
                tempBeautyKeyword = "天王巨星";
                tempExceedPercent = 95;
            } else {
                //beauty > 85 才会得到 yyds
                tempBeautyKeyword = "yyds";
                tempExceedPercent = 98;
            }
        } else {//不确定
            tempGender = "你猜";
            tempBeautyKeyword = "";
            tempExceedPercent = 0;
        }
        // All three results are assigned together here, so each triple always comes from one call.
        this.gender = tempGender;
        this.beautyKeyword = tempBeautyKeyword;
        this.exceedPercent = tempExceedPercent;
    }

    public int getBeauty() {
        return beauty;
    }

    /**
     * Only stores the score. beautyKeyword and exceedPercent keep their old values until setGender
     * runs again.
     */
    public void setBeauty(int beauty) {
        this.beauty = beauty;
    }

    public String getBeautyKeyword() {
        return beautyKeyword;
    }

    public int getExceedPercent() {
        return exceedPercent;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(int expression) {
        // Only 0 gives "不苟言笑"; every other code, negatives included, gives "满面春风".
        this.expression = expression == 0 ? "不苟言笑" : "满面春风";
    }

    public String getHat() {
        return hat;
    }

    public void setHat(int hat) {
        // The nonzero text ends with a full-width comma, and 0 yields an empty string rather than
        // null.
        this.hat = hat == 0 ? "" : "帽子很Fashion，";
    }

    public String getMask() {
        return mask;
    }

    public void setMask(int mask) {
        // Codes 0, 1 and 2 have texts. Any other code stores an empty string.
        this.mask = mask == 0 ? "无遮挡" : (mask == 1 ? "口罩真好看" : (mask == 2 ? "口罩好像带歪了" : ""));
    }

    public String getGlass() {
        return glass;
    }

    /**
     * Unlike setMask, any code outside 0 to 2 maps to "耳聪目明" rather than to an empty string.
     */
    public void setGlass(int glass) {
        this.glass = glass == 0 ? "视力很棒" : (glass == 1 ? "眼镜真好看" : (glass == 2 ? "墨镜很潮" : "耳聪目明"));
    }
}
