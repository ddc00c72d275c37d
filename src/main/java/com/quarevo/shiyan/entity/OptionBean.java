package com.quarevo.shiyan.entity;

import java.io.Serializable;

/**
 * One option of a topic. opType 1 is a text option; any other type is an image option whose URL
 * is in opContent.
 */
public class OptionBean implements Serializable {

    private Integer topicId;
    private int opType;
    private String opName;//选项名，如 A
    private String opContent;
    private String yourAnswer;

    public Integer getTopicId() {
        return topicId;
    }

    public int getOpType() {
        return opType;
    }

    public String getOpName() {
        return opName;
    }

    public String getOpContent() {
        return opContent;
    }

    public String getYourAnswer() {
        return yourAnswer;
    }

    public void setYourAnswer(String yourAnswer) {
        this.yourAnswer = yourAnswer;
    }
}
