package com.quarevo.shiyan.form;

import java.util.List;

/**
 * The answers given to one paper, one entry per topic.
 */
public class OfficialTopicAnswerForm {

    private Integer paperId;
    private List<TopicAnswer> answer;

    public void setPaperId(Integer paperId) {
        this.paperId = paperId;
    }

    public void setAnswer(List<TopicAnswer> answer) {
        this.answer = answer;
    }

    /**
     * An inner class: callers create it as answerForm.new TopicAnswer().
     */
    public class TopicAnswer {
        private Integer topicId;
        private String answer;//选项名，如 A

        public void setTopicId(Integer topicId) {
            this.topicId = topicId;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
